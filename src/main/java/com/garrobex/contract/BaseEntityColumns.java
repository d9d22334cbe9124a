package com.garrobex.contract;

/**
 * Base of the entity contracts (ListContract, SearchParams). Entity rows carry account_id, duid,
 * mime_type, primary_text, secondary_text, tertiary_text and timestamp, named as literals by the
 * callers.
 */
public class BaseEntityColumns {

    /**
     * Columns of an entity row in a provider's list view.
     */
    public interface Columns {
    }

    /**
     * Columns of an entity row in a result set.
     */
    public interface EntityColumns {
    }
}

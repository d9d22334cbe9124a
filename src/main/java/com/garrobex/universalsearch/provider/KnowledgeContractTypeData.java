package com.garrobex.universalsearch.provider;

/**
 * Contract of the knowledge content types.
 */
public final class KnowledgeContractTypeData {

    /**
     * Columns shared by the knowledge content types' tables.
     */
    public interface KnowledgeColumns {
    }
}

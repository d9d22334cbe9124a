package com.garrobex.account;

import android.content.Context;

import com.garrobex.message.service.AccountAttributeValue;

import java.util.HashMap;

/**
 * Reads an account's attributes of one pim_type from the attributes table.
 */
public class AccountAttributeStore {

    private final Context context;

    public AccountAttributeStore(final Context context) {
        this.context = context;
    }

    /**
     * @return the account's attributes of the given pim_type, keyed by name; empty when none
     */
    public HashMap<String, AccountAttributeValue> getAttributes(final String type,
                                                                final long accountId) {
        final HashMap<String, AccountAttributeValue> attributes = new HashMap<>();
        for (AccountAttributeValue attribute
                : AccountAttributeValue.loadByAccountKeyAndType(context, accountId, type)) {
            // Keyed by mName: when the load yields two attributes of one name, the later one wins,
            // so the map holds one value per name.
            attributes.put(attribute.mName, attribute);
        }
        return attributes;
    }
}

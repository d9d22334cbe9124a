package com.garrobex.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.garrobex.contract.EntityLinkContract;
import com.garrobex.message.service.AccountAttributeValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An error of an account, kept as account attributes of pim_type AccountError: ErrorType and
 * ErrorSubtype by ordinal and ErrorCode as decimal text, ErrorMessage as text, all UTF-8.
 */
public class AccountError {

    private static final String PIM_TYPE = EntityLinkContract.Attributes.ATTR_ACCOUNT_ERROR;

    /**
     * The update key is one row per account, attribute name and pim_type, so each save overwrites
     * that account's earlier value of each attribute.
     */
    private static final String SELECTION = "account_key=? AND name=? AND pim_type=?";

    /**
     * Kind of error; stored by ordinal, so new constants go last.
     */
    public enum ErrorType {
        NONE,
        AUTHENTICATION,
        CONNECTION,
        SERVER
    }

    /**
     * Detail of the error type; stored by ordinal, so new constants go last.
     */
    public enum ErrorSubtype {
        NONE,
        CREDENTIALS,
        CERTIFICATE,
        TIMEOUT
    }

    public long accountId;
    public ErrorType errorType;
    public ErrorSubtype errorSubtype;
    public int errorCode;
    public String mErrorMessage;

    public AccountError() {
    }

    public AccountError(long accountId, ErrorType errorType, ErrorSubtype errorSubtype, int errorCode,
            String errorMessage) {
        this.accountId = accountId;
        this.errorType = errorType;
        this.errorSubtype = errorSubtype;
        this.errorCode = errorCode;
        this.mErrorMessage = errorMessage;
    }

    /**
     * The error as the four attributes of the account.
     */
    public List<AccountAttributeValue> toAttributes() {
        final List<AccountAttributeValue> attributes = new ArrayList<>(4);
        // errorType and errorSubtype must be set, as a null here throws NullPointerException.
        attributes.add(attribute(EntityLinkContract.Attributes.ATTR_ERROR_TYPE,
                Integer.toString(errorType.ordinal())));
        attributes.add(attribute(EntityLinkContract.Attributes.ATTR_ERROR_SUBTYPE,
                Integer.toString(errorSubtype.ordinal())));
        attributes.add(attribute(EntityLinkContract.Attributes.ATTR_ERROR_CODE, Integer.toString(errorCode)));
        // A null message is stored as empty text, so all four attributes are always written.
        attributes.add(attribute(EntityLinkContract.Attributes.ATTR_ERROR_MESSAGE,
                mErrorMessage != null ? mErrorMessage : ""));
        return attributes;
    }

    /**
     * Writes the attributes to the account provider, replacing the account's earlier values.
     */
    public void saveAttributes(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        for (AccountAttributeValue attribute : toAttributes()) {
            final ContentValues values = attribute.toContentValues(true);
            final String[] args = {Long.toString(accountId), attribute.mName, PIM_TYPE};
            // Update first and insert only when no row matched, so a repeated save rewrites the
            // existing rows rather than adding more.
            if (resolver.update(EntityLinkContract.Attributes.CONTENT_URI, values, SELECTION, args) <= 0) {
                resolver.insert(EntityLinkContract.Attributes.CONTENT_URI, values);
            }
        }
    }

    private AccountAttributeValue attribute(String name, String value) {
        final AccountAttributeValue attribute = new AccountAttributeValue();
        attribute.accountKey = accountId;
        attribute.mName = name;
        attribute.pimType = PIM_TYPE;
        // Every value is text encoded as UTF-8; for example errorCode 401 is stored as the bytes
        // of "401".
        attribute.valueBytes = value.getBytes(StandardCharsets.UTF_8);
        return attribute;
    }
}

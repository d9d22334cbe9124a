package com.garrobex.assistantapp.history;

import android.net.Uri;
import android.provider.BaseColumns;

import com.garrobex.universalsearch.provider.KnowledgeContractTypeData;

/**
 * Provides user history contract which means that it provides authority for content provider and
 * all needed column names to ensure that all clients know how to access database through it.
 */
public final class UserHistoryContract {

    /**
     * The authority for the database provider.
     */
    public static final String AUTHORITY = "com.garrobex.assistantapp.userhistory";

    /**
     * Defining Content URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/list");


    /**
     * Column names shared by the provider, the database helper and clients; COLUMNS order fixes
     * the cursor index used in the duplicate check.
     */
    public static final class Columns implements KnowledgeContractTypeData.KnowledgeColumns {

        /**
         * The table name is also used as the prefix in qualified column names such as
         * "UserHistory._id".
         */
        public static final String TABLE_NAME = "UserHistory";
        public static final String SEARCH_TERM_COLUMN = "search_term";
        /**
         * Not listed in COLUMNS, so the duplicate-check query never returns it; it is only written
         * by insert refresh and used by the trigger ordering.
         */
        public static final String RESULT_OPENED_TIMESTAMP_COLUMN = "result_opened_timestamp";

        /** This array holds the column names. */
        public static final String[] COLUMNS = {
                BaseColumns._ID,
                "account_id",
                "mime_type",
                "duid",
                "uri",
                "primary_text",
                "secondary_text",
                "tertiary_text",
                "timestamp",
                "state",
                "group_id",
                "imageuri",
                "viewinfo",
                "isenterprise",
                "category_id",
                "imagedata",
                "data",
                "action",
                "profile_value",
                SEARCH_TERM_COLUMN
        };
    }


}

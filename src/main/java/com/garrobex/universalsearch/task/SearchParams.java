package com.garrobex.universalsearch.task;

import com.garrobex.contract.BaseEntityColumns;

/**
 * Holds the request parameter names and the fixed result projection used by universal search.
 */
public class SearchParams extends BaseEntityColumns {

    public static final String PARAM_OFFSET = "offset";
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_SEARCH = "search";

    /**
     * The order here sets each result column's position. The first seven are plain names and the
     * rest come from ResultColumns, so reordering shifts every index. DATA, PROFILE_VALUE,
     * PREDICTION, BEGIN_TIME and END_TIME are declared below but are not part of this projection.
     */
    public static final String[] COLUMN_NAMES = new String[] {
            "account_id",
            "duid",
            "mime_type",
            "primary_text",
            "secondary_text",
            "tertiary_text",
            "timestamp",
            ResultColumns.IMAGE_URI,
            ResultColumns.VIEW_INFO,
            ResultColumns.IS_ENTERPRISE,
            ResultColumns.CATEGORY_ID,
            ResultColumns.IMAGE_DATA,
            ResultColumns.ACTION,
    };

    /**
     * Columns used to specify data in the universal search result set.
     */
    public interface ResultColumns extends BaseEntityColumns.EntityColumns {

        /**
         * Column name for the action of this search result.
         */
        static final String ACTION = "action";

        /**
         * Column name for the data of this search result.
         */
        static final String DATA = "data";

        /**
         * Column name for the view information for this search result.
         */
        static final String VIEW_INFO = "viewinfo";

        /**
         * Column name for the "is enterprise" information for this search result.
         */
        static final String IS_ENTERPRISE = "isenterprise";

        /**
         * Column name for the category id for this search result.
         */
        static final String CATEGORY_ID = "category_id";

        /**
         * Column name for image data for this search result.
         */
        static final String IMAGE_DATA = "imagedata";

        /**
         * Column name for the profile value for this search result.
         */
        static final String PROFILE_VALUE = "profile_value";

        /**
         * Column name for the prediction value for this search result.
         */
        static final String PREDICTION = "prediction";

        /**
         * Column name for the begin time value for this search result.
         */
        static final String BEGIN_TIME = "begin_time";

        /**
         * Column name for the end time value for this search result.
         */
        static final String END_TIME = "end_time";

        /**
         * Column name for the image URI for this search result.
         */
        static final String IMAGE_URI = "imageuri";

    }

}

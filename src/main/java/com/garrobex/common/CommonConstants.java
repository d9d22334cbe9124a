package com.garrobex.common;

import com.garrobex.common.util.ProductConfig;

public class CommonConstants {

    /**
     * Boolean value to control debug log processing.  This field is 'static final', so if an
     * 'if (LOGD)' is put around a series of logging calls, the compiler removes that series of
     * calls from the code stream completely.
     *
     * Set this to false to disable all debug logging output.
     */
    public static final boolean LOGD;

    /**
     * Boolean value to control verbose log processing.
     */
    public static final boolean LOGV;

    /**
     * Boolean value to control INFO log processing.
     */
    public static final boolean LOGI;

    /**
     * Tag used for log messages.
     */
    public static final String LOG_TAG;

    static {
        // The tag is read from ProductConfig once, when the class loads.
        LOG_TAG = ProductConfig.getProductName();
        // Debug, verbose and info logging are all switched off.
        LOGD = false;
        LOGV = false;
        LOGI = false;
    }

}

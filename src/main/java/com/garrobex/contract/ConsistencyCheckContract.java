package com.garrobex.contract;

/**
 * Intent actions, result codes, modes and states for consistency checks. RESULT_NONE, MODE_QUICK
 * and STATE_IDLE are all 0, so an int extra that is missing and defaults to 0 reads as no result,
 * a quick check and idle. NO_VALUE is -1. RESULT_CONSISTENCY_CHECK_ALT holds the same string as
 * RESULT_CONSISTENCY_CHECK, so either name reads the same extra.
 */
public class ConsistencyCheckContract {

    /**
     * Constants only. The private constructor prevents instances and subclasses outside this
     * class.
     */
    private ConsistencyCheckContract() {
    }

    /**
     * This action is sent when the App should start a consistency check resync.
     */
    public static final String ACTION_PERFORM_CONSISTENCY_CHECK =
            "com.garrobex.intent.action.ACTION_PERFORM_CONSISTENCY_CHECK";

    /**
     * This action is sent after a consistency check resync was performed.
     */
    public static final String ACTION_CONSISTENCY_CHECK_COMPLETE =
            "com.garrobex.intent.action.ACTION_CONSISTENCY_CHECK_COMPLETE";

    /**
     * This action is sent to the App to remove all the data from the account
     */
    public static final String ACTION_REMOVE_ALL_ACCOUNT_DATA =
            "com.garrobex.intent.action.PIM_ACTION_REMOVE_ALL_ACCOUNT_DATA";

    /**
     * This action is sent to the App to perform a full resync of the pim data account
     */
    public static final String ACTION_PIM_FULL_RESYNC =
            "com.garrobex.intent.action.PIM_ACTION_FULL_RESYNC";

    /**
     * Broadcast that triggers a consistency check.
     */
    public static final String ACTION_TRIGGER_CONSISTENCY_CHECK =
            "com.garrobex.intent.action.ACTION_TRIGGER_CONSISTENCY_CHECK";

    /**
     * Returns the status of a consistency check.
     */
    public static final String RESULT_CONSISTENCY_CHECK =
            "com.garrobex.sync.PIM_CONSISTENCY_CHECK_RESULT";

    /**
     * Returns the status of a consistency check.
     */
    public static final String RESULT_CONSISTENCY_CHECK_ALT =
            "com.garrobex.sync.PIM_CONSISTENCY_CHECK_RESULT";

    /**
     * This field is used as a response type of the value received with
     * {@link #ACTION_REMOVE_ALL_ACCOUNT_DATA}
     * <P>Type: int</P>
     */
    public static final String RESULT_REMOVE_ACCOUNT_DATA =
            "com.garrobex.sync.PIM_REMOVE_ACCOUNT_DATA_RESULT";

    /**
     * Indicates there has been no consistency check result
     */
    public static final int RESULT_NONE = 0;

    /**
     * Indicates that a consistency check successfully completed
     */
    public static final int RESULT_OK = 1;

    /**
     * Indicates that a consistency check failed to complete
     */
    public static final int RESULT_FAILED = 2;

    /**
     * Indicates that a consistency check was partially successful
     */
    public static final int RESULT_PARTIAL = 3;

    /**
     * Indicates that a consistency check was cancelled
     */
    public static final int RESULT_CANCELLED = 4;

    /**
     * Indicates that a full consistency check should be performed.
     */
    public static final int MODE_FULL = 1;

    /**
     * Indicates that a quick consistency check should be performed.
     */
    public static final int MODE_QUICK = 0;

    /**
     * The re-sync state is idle.
     */
    public static final int STATE_IDLE = 0;

    /**
     * The re-sync state is running
     */
    public static final int STATE_RUNNING = 1;

    /**
     * Consistency check column definitions.
     */
    public interface SyncColumns {

        /**
         * Name of columns that holds the anchor ID.
         */
        String ANCHOR_ID_COLUMN = "anchor_id";

        /**
         * Name of column that holds the account ID.
         */
        String ACCOUNT_ID_COLUMN = "account_id";
    }

    /**
     * The field is used as an indication that ID has not value yet or
     * and operation failed
     * <P>Type: int</P>
     */
    public static final int NO_VALUE = -1;
}

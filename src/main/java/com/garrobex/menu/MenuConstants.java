package com.garrobex.menu;

/**
 * Utility class for common menu related constants.
 */
public final class MenuConstants {

    /**
     * Holds constants only, so it is never instantiated.
     */
    private MenuConstants() {

    }

    /**
     * Flags that define the different types of menu supported by this service.
     */
    public static final class MenuTypeFlags {
        /**
         * Flag used to signify the 'Normal' type of menu.
         */
        public static final int TYPE_NORMAL = 1;

        /**
         * Flag used to signify the 'Profile' type of menu.
         */
        public static final int TYPE_PROFILE = 1 << 1;

        /**
         * @deprecated Use {@link #TYPE_CONTACT}.
         */
        @Deprecated
        public static final int TYPE_LEGACY = 1 << 2;

        /**
         * Flag used to signify the 'Contact' type of menu.
         */
        public static final int TYPE_CONTACT = 1 << 2;

        /**
         * Flag used to signify the 'Email' type of menu.
         */
        public static final int TYPE_EMAIL = 1 << 3;

        /**
         * Flag used to signify the 'Notification' type of menu.
         */
        public static final int TYPE_NOTIFICATION = 1 << 4;

        /**
         * Flag used to signify the 'Phone' type of menu.
         */
        public static final int TYPE_PHONE = 1 << 5;

        /**
         * Flag used to signify the 'Calendar' type of menu.
         */
        public static final int TYPE_CALENDAR = 1 << 6;

        /**
         * Flag used to signify the 'Location' type of menu.
         */
        public static final int TYPE_LOCATION = 1 << 7;

        /**
         * Flag used to signify the 'File' type of menu.
         */
        public static final int TYPE_FILE = 1 << 8;

        /**
         * OR of all the supported menu types.
         */
        public static final int TYPE_ALL = TYPE_NORMAL | TYPE_PROFILE | TYPE_CONTACT |
                TYPE_EMAIL  | TYPE_PHONE | TYPE_CALENDAR | TYPE_LOCATION | TYPE_NOTIFICATION |
                TYPE_FILE;

        /**
         * OR of all the menu types that are used by default when none is specified.
         */
        public static final int TYPE_DEFAULT = TYPE_NORMAL | TYPE_PROFILE | TYPE_CONTACT;

        /**
         * Each flag is a distinct bit, so types combine with OR: TYPE_ALL is 511 (bits 0 to 8) and
         * TYPE_DEFAULT is 1 | 2 | 4 = 7. TYPE_LEGACY is the same bit as TYPE_CONTACT, so the two
         * cannot be told apart in a mask.
         */
        private MenuTypeFlags() {

        }
    }

    /**
     * A common set of action codes for menu items.
     */
    public static final class MenuActionCodes {
        /**
         * These are plain sequential integers, not bit flags, so unlike MenuTypeFlags they cannot
         * be OR-ed together. Declaration order does not follow value order, and 45 to 47 and 68
         * are unused. Check the whole list before adding a value, because a duplicate compiles
         * without warning.
         */
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
        public static final int CODE_6 = 6;
        public static final int CODE_7 = 7;
        public static final int CODE_8 = 8;
        public static final int CODE_9 = 9;
        public static final int CODE_10 = 10;
        public static final int CODE_11 = 11;
        public static final int CODE_12 = 12;
        public static final int CODE_13 = 13;
        public static final int CODE_14 = 14;
        public static final int CODE_15 = 15;
        public static final int CODE_16 = 16;
        public static final int CODE_43 = 43;
        public static final int CODE_44 = 44;
        public static final int CODE_48 = 48;
        public static final int CODE_49 = 49;
        public static final int CODE_50 = 50;
        public static final int CODE_51 = 51;
        public static final int CODE_52 = 52;
        public static final int CODE_53 = 53;
        public static final int CODE_54 = 54;
        public static final int CODE_55 = 55;
        public static final int CODE_56 = 56;
        public static final int CODE_57 = 57;
        public static final int CODE_64 = 64;
        public static final int CODE_58 = 58;
        public static final int CODE_59 = 59;
        public static final int CODE_60 = 60;
        public static final int CODE_61 = 61;
        public static final int CODE_62 = 62;
        public static final int CODE_63 = 63;
        public static final int CODE_65 = 65;
        public static final int CODE_66 = 66;
        public static final int CODE_67 = 67;
        public static final int CODE_69 = 69;
        public static final int CODE_17 = 17;
        public static final int CODE_18 = 18;
        public static final int CODE_19 = 19;
        public static final int CODE_20 = 20;
        public static final int CODE_21 = 21;
        public static final int CODE_22 = 22;
        public static final int CODE_23 = 23;
        public static final int CODE_24 = 24;
        public static final int CODE_25 = 25;
        public static final int CODE_26 = 26;
        public static final int CODE_27 = 27;
        public static final int CODE_28 = 28;
        public static final int CODE_29 = 29;
        public static final int CODE_30 = 30;
        public static final int CODE_31 = 31;
        public static final int CODE_32 = 32;
        public static final int CODE_33 = 33;
        public static final int CODE_34 = 34;
        public static final int CODE_35 = 35;
        public static final int CODE_36 = 36;
        public static final int CODE_37 = 37;
        public static final int CODE_38 = 38;
        public static final int CODE_39 = 39;
        public static final int CODE_40 = 40;
        public static final int CODE_41 = 41;
        public static final int CODE_42 = 42;
        public static final int CODE_70 = 70;
        public static final int CODE_71 = 71;
        public static final int CODE_72 = 72;
        public static final int CODE_73 = 73;

        /**
         * Holds constants only, so it is never instantiated.
         */
        private MenuActionCodes() {

        }
    }
}

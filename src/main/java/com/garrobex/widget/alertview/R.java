package com.garrobex.widget.alertview;

public final class R {
    public static final class styleable {
        public static final int[] AlertAppearance = {
                R.attr.fontColors, R.attr.backgroundColor
        };
        public static final int AlertAppearance_fontColors = 0;
        public static final int AlertAppearance_backgroundColor = 1;
        public static final int[] AlertView = {
                R.attr.closedHeight, R.attr.closedColor, R.attr.defaultAppearance, R.attr.coachmarkAppearance, R.attr.highPrioAppearance, R.attr.confirmAppearance, R.attr.iftttAppearance, R.attr.attentionAppearance
        };
        public static final int AlertView_closedHeight = 0;
        public static final int AlertView_closedColor = 1;
        public static final int AlertView_defaultAppearance = 2;
        public static final int AlertView_coachmarkAppearance = 3;
        public static final int AlertView_highPrioAppearance = 4;
        public static final int AlertView_confirmAppearance = 5;
        public static final int AlertView_iftttAppearance = 6;
        public static final int AlertView_attentionAppearance = 7;
        public static final int[] FontColors = {
                R.attr.primaryFontColor, R.attr.secondaryFontColor, R.attr.tertiaryFontColor, R.attr.themedFontColor
        };
        public static final int FontColors_primaryFontColor = 0;
        public static final int FontColors_secondaryFontColor = 1;
        public static final int FontColors_tertiaryFontColor = 2;
        public static final int FontColors_themedFontColor = 3;
        public static final int[] SnackBarView = {
                R.attr.snackBarAppearance
        };
        public static final int SnackBarView_snackBarAppearance = 0;
    }

    public static final class style {
        public static final int AlertView = 2131558542;
        public static final int AlertView_AlertAppearance = 2131558543;
        public static final int AlertView_AlertAppearance_Attention = 2131558544;
        public static final int AlertView_AlertAppearance_Coachmark = 2131558545;
        public static final int AlertView_AlertAppearance_Confirmation = 2131558546;
        public static final int AlertView_AlertAppearance_Default = 2131558547;
        public static final int AlertView_AlertAppearance_HighPriority = 2131558548;
        public static final int AlertView_AlertAppearance_IFTTT = 2131558549;
        public static final int AlertView_AlertAppearance_SnackBar = 2131558550;
        public static final int FontColors = 2131558621;
        public static final int FontColors_Bright = 2131558622;
        public static final int FontColors_Dark = 2131558623;
        public static final int SnackBar = 2131558635;
        public static final int SnackBar_Default = 2131558636;
    }

    public static final class string {
        public static final int alertview_internal_test_string_do_not_translate = 2131427554;
    }

    public static final class drawable {
        public static final int ic_close_grey600_24dp = 2130837660;
    }

    public static final class dimen {
        public static final int alertview_control_maxheight = 2131492949;
        public static final int alertview_snackbar_horizontal_padding = 2131492950;
        public static final int alertview_snackbar_minheight_multiline = 2131492951;
        public static final int alertview_snackbar_minheight_singleline = 2131492952;
        public static final int alertview_snackbar_vertical_padding = 2131492953;
        public static final int freenotificationview_default_elevation = 2131492978;
    }

    public static final class color {
        public static final int alert_grey = 2131755349;
        public static final int base_dark = 2131755367;
        public static final int burnt_yellow = 2131755399;
        public static final int font_bright_primary = 2131755417;
        public static final int font_bright_secondary = 2131755418;
        public static final int font_bright_tertiary = 2131755419;
        public static final int font_dark_primary = 2131755420;
        public static final int font_dark_secondary = 2131755421;
        public static final int font_dark_tertiary = 2131755422;
        public static final int hyper_red = 2131755428;
        public static final int primary_green = 2131755449;
        public static final int sky_blue = 2131755468;
        public static final int sulphur_yellow = 2131755473;
    }

    public static final class attr {
        public static final int backgroundColor = 2130772028;
        public static final int fontColors = 2130772027;
        public static final int closedHeight = 2130772036;
        public static final int closedColor = 2130772037;
        public static final int defaultAppearance = 2130772038;
        public static final int coachmarkAppearance = 2130772039;
        public static final int highPrioAppearance = 2130772040;
        public static final int confirmAppearance = 2130772041;
        public static final int iftttAppearance = 2130772042;
        public static final int attentionAppearance = 2130772043;
        public static final int primaryFontColor = 2130772198;
        public static final int secondaryFontColor = 2130772199;
        public static final int tertiaryFontColor = 2130772200;
        public static final int themedFontColor = 2130772201;
        public static final int snackBarAppearance = 2130772252;
    }
}

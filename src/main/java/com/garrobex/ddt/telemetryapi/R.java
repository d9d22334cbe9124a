package com.garrobex.ddt.telemetryapi;

public final class R {

    public static final class string {
        public static final int status_bar_notification_info_overflow=0x7f0b00b3;
    }

    public static final class layout {
        public static final int notification_action=0x7f04002f;
        public static final int notification_action_tombstone=0x7f040030;
        public static final int notification_template_custom_big=0x7f040031;
        public static final int notification_template_icon_group=0x7f040032;
        public static final int notification_template_part_chronometer=0x7f040033;
        public static final int notification_template_part_time=0x7f040034;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f0f0000;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout=new int[]{R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout=new int[]{android.R.attr.layout_gravity, R.attr.layout_behavior, R.attr.layout_anchor, R.attr.layout_keyline, R.attr.layout_anchorGravity, R.attr.layout_insetEdge, R.attr.layout_dodgeInsetEdges};
        public static final int[] FontFamily=new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout};
        public static final int[] FontFamilyFont=new int[]{0x01010532, 0x01010533, 0x0101053f, R.attr.fontStyle, R.attr.font, R.attr.fontWeight};
        public static final int CoordinatorLayout_Layout_android_layout_gravity=0x00000000;
        public static final int CoordinatorLayout_Layout_layout_anchor=0x00000002;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity=0x00000004;
        public static final int CoordinatorLayout_Layout_layout_behavior=0x00000001;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=0x00000006;
        public static final int CoordinatorLayout_Layout_layout_insetEdge=0x00000005;
        public static final int CoordinatorLayout_Layout_layout_keyline=0x00000003;
        public static final int CoordinatorLayout_keylines=0x00000000;
        public static final int CoordinatorLayout_statusBarBackground=0x00000001;
        public static final int FontFamilyFont_android_font=0x00000000;
        public static final int FontFamilyFont_android_fontStyle=0x00000002;
        public static final int FontFamilyFont_android_fontWeight=0x00000001;
        public static final int FontFamilyFont_font=0x00000004;
        public static final int FontFamilyFont_fontStyle=0x00000003;
        public static final int FontFamilyFont_fontWeight=0x00000005;
        public static final int FontFamily_fontProviderAuthority=0x00000000;
        public static final int FontFamily_fontProviderCerts=0x00000003;
        public static final int FontFamily_fontProviderFetchStrategy=0x00000004;
        public static final int FontFamily_fontProviderFetchTimeout=0x00000005;
        public static final int FontFamily_fontProviderPackage=0x00000001;
        public static final int FontFamily_fontProviderQuery=0x00000002;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f0d0075;
        public static final int TextAppearance_Compat_Notification_Info=0x7f0d0076;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f0d0122;
        public static final int TextAppearance_Compat_Notification_Time=0x7f0d0077;
        public static final int TextAppearance_Compat_Notification_Title=0x7f0d0078;
        public static final int Widget_Compat_NotificationActionContainer=0x7f0d0079;
        public static final int Widget_Compat_NotificationActionText=0x7f0d007a;
        public static final int Widget_Support_CoordinatorLayout=0x7f0d0191;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle=0x7f010019;
        public static final int font=0x7f0100f1;
        public static final int fontProviderAuthority=0x7f0100ea;
        public static final int fontProviderCerts=0x7f0100ed;
        public static final int fontProviderFetchStrategy=0x7f0100ee;
        public static final int fontProviderFetchTimeout=0x7f0100ef;
        public static final int fontProviderPackage=0x7f0100eb;
        public static final int fontProviderQuery=0x7f0100ec;
        public static final int fontStyle=0x7f0100f0;
        public static final int fontWeight=0x7f0100f2;
        public static final int keylines=0x7f0100d6;
        public static final int layout_anchor=0x7f0100d9;
        public static final int layout_anchorGravity=0x7f0100db;
        public static final int layout_behavior=0x7f0100d8;
        public static final int layout_dodgeInsetEdges=0x7f0100dd;
        public static final int layout_insetEdge=0x7f0100dc;
        public static final int layout_keyline=0x7f0100da;
        public static final int statusBarBackground=0x7f0100d7;
    }

    public static final class drawable {
        public static final int notification_action_background=0x7f0200ce;
        public static final int notification_bg=0x7f0200cf;
        public static final int notification_bg_low=0x7f0200d0;
        public static final int notification_bg_low_normal=0x7f0200d1;
        public static final int notification_bg_low_pressed=0x7f0200d2;
        public static final int notification_bg_normal=0x7f0200d3;
        public static final int notification_bg_normal_pressed=0x7f0200d4;
        public static final int notification_icon_background=0x7f0200d5;
        public static final int notification_template_icon_bg=0x7f0200e5;
        public static final int notification_template_icon_low_bg=0x7f0200e6;
        public static final int notification_tile_bg=0x7f0200d6;
        public static final int notify_panel_notification_icon_bg=0x7f0200d7;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f0c0062;
        public static final int compat_button_inset_vertical_material=0x7f0c0063;
        public static final int compat_button_padding_horizontal_material=0x7f0c0064;
        public static final int compat_button_padding_vertical_material=0x7f0c0065;
        public static final int compat_control_corner_material=0x7f0c0066;
        public static final int notification_action_icon_size=0x7f0c009d;
        public static final int notification_action_text_size=0x7f0c009e;
        public static final int notification_big_circle_margin=0x7f0c009f;
        public static final int notification_content_margin_start=0x7f0c0014;
        public static final int notification_large_icon_height=0x7f0c00a0;
        public static final int notification_large_icon_width=0x7f0c00a1;
        public static final int notification_main_column_padding_top=0x7f0c0015;
        public static final int notification_media_narrow_margin=0x7f0c0016;
        public static final int notification_right_icon_size=0x7f0c00a2;
        public static final int notification_right_side_padding_top=0x7f0c0012;
        public static final int notification_small_icon_background_padding=0x7f0c00a3;
        public static final int notification_small_icon_size_as_large=0x7f0c00a4;
        public static final int notification_subtext_size=0x7f0c00a5;
        public static final int notification_top_pad=0x7f0c00a6;
        public static final int notification_top_pad_large_text=0x7f0c00a7;
    }

    public static final class color {
        public static final int notification_action_color_filter=0x7f100000;
        public static final int notification_icon_bg_color=0x7f1001b5;
        public static final int primary_text_default_material_dark=0x7f1001be;
        public static final int ripple_material_light=0x7f1001c4;
        public static final int secondary_text_default_material_dark=0x7f1001c7;
        public static final int secondary_text_default_material_light=0x7f1001c8;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0e0004;
        public static final int status_bar_notification_info_maxnum=0x7f0e0009;
    }

    public static final class id {
        public static final int action_container=0x7f0900ae;
        public static final int action_divider=0x7f0900b8;
        public static final int action_image=0x7f0900af;
        public static final int action_text=0x7f0900b0;
        public static final int actions=0x7f0900b9;
        public static final int async=0x7f090033;
        public static final int blocking=0x7f090034;
        public static final int bottom=0x7f090024;
        public static final int chronometer=0x7f0900b6;
        public static final int end=0x7f09002a;
        public static final int forever=0x7f090035;
        public static final int icon=0x7f09004c;
        public static final int icon_group=0x7f0900ba;
        public static final int info=0x7f0900b7;
        public static final int italic=0x7f090036;
        public static final int left=0x7f09002e;
        public static final int line1=0x7f090008;
        public static final int line3=0x7f090009;
        public static final int none=0x7f090017;
        public static final int normal=0x7f090013;
        public static final int notification_background=0x7f0900b1;
        public static final int notification_main_column=0x7f0900b3;
        public static final int notification_main_column_container=0x7f0900b2;
        public static final int right=0x7f09002f;
        public static final int right_icon=0x7f0900bb;
        public static final int right_side=0x7f0900b4;
        public static final int start=0x7f090030;
        public static final int tag_transition_group=0x7f09000d;
        public static final int text=0x7f09000e;
        public static final int text2=0x7f09000f;
        public static final int time=0x7f0900b5;
        public static final int title=0x7f090010;
        public static final int top=0x7f090031;
    }
}

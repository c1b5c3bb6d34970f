package com.netease.nepaggregate.sdk;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f0301e8;
        public static final int fontProviderAuthority = 0x7f0301ea;
        public static final int fontProviderCerts = 0x7f0301eb;
        public static final int fontProviderFetchStrategy = 0x7f0301ec;
        public static final int fontProviderFetchTimeout = 0x7f0301ed;
        public static final int fontProviderPackage = 0x7f0301ee;
        public static final int fontProviderQuery = 0x7f0301ef;
        public static final int fontStyle = 0x7f0301f1;
        public static final int fontWeight = 0x7f0301f3;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f050297;
        public static final int notification_icon_bg_color = 0x7f050298;
        public static final int notification_material_background_media_default_color = 0x7f050299;
        public static final int primary_text_default_material_dark = 0x7f0502c3;
        public static final int ripple_material_light = 0x7f0502d5;
        public static final int secondary_text_default_material_dark = 0x7f0502d6;
        public static final int secondary_text_default_material_light = 0x7f0502d7;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f060058;
        public static final int compat_button_inset_vertical_material = 0x7f060059;
        public static final int compat_button_padding_horizontal_material = 0x7f06005a;
        public static final int compat_button_padding_vertical_material = 0x7f06005b;
        public static final int compat_control_corner_material = 0x7f06005c;
        public static final int notification_action_icon_size = 0x7f06022b;
        public static final int notification_action_text_size = 0x7f06022c;
        public static final int notification_big_circle_margin = 0x7f06022d;
        public static final int notification_content_margin_start = 0x7f06022e;
        public static final int notification_large_icon_height = 0x7f06022f;
        public static final int notification_large_icon_width = 0x7f060230;
        public static final int notification_main_column_padding_top = 0x7f060231;
        public static final int notification_media_narrow_margin = 0x7f060232;
        public static final int notification_right_icon_size = 0x7f060233;
        public static final int notification_right_side_padding_top = 0x7f060234;
        public static final int notification_small_icon_background_padding = 0x7f060235;
        public static final int notification_small_icon_size_as_large = 0x7f060236;
        public static final int notification_subtext_size = 0x7f060237;
        public static final int notification_top_pad = 0x7f060238;
        public static final int notification_top_pad_large_text = 0x7f060239;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0701e8;
        public static final int notification_bg = 0x7f0701e9;
        public static final int notification_bg_low = 0x7f0701ea;
        public static final int notification_bg_low_normal = 0x7f0701eb;
        public static final int notification_bg_low_pressed = 0x7f0701ec;
        public static final int notification_bg_normal = 0x7f0701ed;
        public static final int notification_bg_normal_pressed = 0x7f0701ee;
        public static final int notification_icon_background = 0x7f0701ef;
        public static final int notification_template_icon_bg = 0x7f0701f0;
        public static final int notification_template_icon_low_bg = 0x7f0701f1;
        public static final int notification_tile_bg = 0x7f0701f2;
        public static final int notify_panel_notification_icon_bg = 0x7f0701f3;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 0x7f080057;
        public static final int action_container = 0x7f080064;
        public static final int action_divider = 0x7f080066;
        public static final int action_image = 0x7f080067;
        public static final int action_text = 0x7f08006e;
        public static final int actions = 0x7f080075;
        public static final int async = 0x7f080095;
        public static final int blocking = 0x7f0800b8;
        public static final int cancel_action = 0x7f0800cc;
        public static final int chronometer = 0x7f0800eb;
        public static final int end_padder = 0x7f0801d8;
        public static final int forever = 0x7f08021a;
        public static final int icon = 0x7f080261;
        public static final int icon_group = 0x7f080262;
        public static final int info = 0x7f08026e;
        public static final int italic = 0x7f080279;
        public static final int line1 = 0x7f080290;
        public static final int line3 = 0x7f080291;
        public static final int media_actions = 0x7f0802c0;
        public static final int normal = 0x7f080378;
        public static final int notification_background = 0x7f08037a;
        public static final int notification_main_column = 0x7f08037b;
        public static final int notification_main_column_container = 0x7f08037c;
        public static final int right_icon = 0x7f08046d;
        public static final int right_side = 0x7f08046e;
        public static final int status_bar_latest_event_content = 0x7f0804d9;
        public static final int text = 0x7f080501;
        public static final int text2 = 0x7f080502;
        public static final int time = 0x7f080514;
        public static final int title = 0x7f080517;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f090004;
        public static final int status_bar_notification_info_maxnum = 0x7f090035;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0b0106;
        public static final int notification_action_tombstone = 0x7f0b0107;
        public static final int notification_media_action = 0x7f0b0108;
        public static final int notification_media_cancel_action = 0x7f0b0109;
        public static final int notification_template_big_media = 0x7f0b010a;
        public static final int notification_template_big_media_custom = 0x7f0b010b;
        public static final int notification_template_big_media_narrow = 0x7f0b010c;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b010d;
        public static final int notification_template_custom_big = 0x7f0b010e;
        public static final int notification_template_icon_group = 0x7f0b010f;
        public static final int notification_template_lines_media = 0x7f0b0110;
        public static final int notification_template_media = 0x7f0b0111;
        public static final int notification_template_media_custom = 0x7f0b0112;
        public static final int notification_template_part_chronometer = 0x7f0b0113;
        public static final int notification_template_part_time = 0x7f0b0114;
        public static final int wx_pay_result = 0x7f0b0166;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0f002d;
        public static final int status_bar_notification_info_overflow = 0x7f0f025a;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f1001d1;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f1001d2;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f1001d3;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1001d4;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f1001d5;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f1001d6;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f1001d7;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f1001d8;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f1001d9;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f1001da;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f100334;
        public static final int Widget_Compat_NotificationActionText = 0x7f100335;

        private style() {}
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a FontFamilyFont.
         */
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0301e8, 0x7f0301f1, 0x7f0301f2, 0x7f0301f3, 0x7f0304e7 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * Attributes that can be used with a FontFamily.
         */
        public static final int[] FontFamily = { 0x7f0301ea, 0x7f0301eb, 0x7f0301ec, 0x7f0301ed, 0x7f0301ee, 0x7f0301ef, 0x7f0301f0 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;

        private styleable() {}
    }
}

package com.netease.nepaggregate.sdk.alipay;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130903528;
        public static final int fontProviderAuthority = 2130903530;
        public static final int fontProviderCerts = 2130903531;
        public static final int fontProviderFetchStrategy = 2130903532;
        public static final int fontProviderFetchTimeout = 2130903533;
        public static final int fontProviderPackage = 2130903534;
        public static final int fontProviderQuery = 2130903535;
        public static final int fontStyle = 2130903537;
        public static final int fontWeight = 2130903539;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034775;
        public static final int notification_icon_bg_color = 2131034776;
        public static final int notification_material_background_media_default_color = 2131034777;
        public static final int primary_text_default_material_dark = 2131034819;
        public static final int ripple_material_light = 2131034837;
        public static final int secondary_text_default_material_dark = 2131034838;
        public static final int secondary_text_default_material_light = 2131034839;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int notification_action_icon_size = 2131100203;
        public static final int notification_action_text_size = 2131100204;
        public static final int notification_big_circle_margin = 2131100205;
        public static final int notification_content_margin_start = 2131100206;
        public static final int notification_large_icon_height = 2131100207;
        public static final int notification_large_icon_width = 2131100208;
        public static final int notification_main_column_padding_top = 2131100209;
        public static final int notification_media_narrow_margin = 2131100210;
        public static final int notification_right_icon_size = 2131100211;
        public static final int notification_right_side_padding_top = 2131100212;
        public static final int notification_small_icon_background_padding = 2131100213;
        public static final int notification_small_icon_size_as_large = 2131100214;
        public static final int notification_subtext_size = 2131100215;
        public static final int notification_top_pad = 2131100216;
        public static final int notification_top_pad_large_text = 2131100217;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165672;
        public static final int notification_bg = 2131165673;
        public static final int notification_bg_low = 2131165674;
        public static final int notification_bg_low_normal = 2131165675;
        public static final int notification_bg_low_pressed = 2131165676;
        public static final int notification_bg_normal = 2131165677;
        public static final int notification_bg_normal_pressed = 2131165678;
        public static final int notification_icon_background = 2131165679;
        public static final int notification_template_icon_bg = 2131165680;
        public static final int notification_template_icon_low_bg = 2131165681;
        public static final int notification_tile_bg = 2131165682;
        public static final int notify_panel_notification_icon_bg = 2131165683;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230807;
        public static final int action_container = 2131230820;
        public static final int action_divider = 2131230822;
        public static final int action_image = 2131230823;
        public static final int action_text = 2131230830;
        public static final int actions = 2131230837;
        public static final int async = 2131230869;
        public static final int blocking = 2131230904;
        public static final int cancel_action = 2131230924;
        public static final int chronometer = 2131230955;
        public static final int end_padder = 2131231192;
        public static final int forever = 2131231258;
        public static final int icon = 2131231329;
        public static final int icon_group = 2131231330;
        public static final int info = 2131231342;
        public static final int italic = 2131231353;
        public static final int line1 = 2131231376;
        public static final int line3 = 2131231377;
        public static final int media_actions = 2131231424;
        public static final int normal = 2131231608;
        public static final int notification_background = 2131231610;
        public static final int notification_main_column = 2131231611;
        public static final int notification_main_column_container = 2131231612;
        public static final int right_icon = 2131231853;
        public static final int right_side = 2131231854;
        public static final int status_bar_latest_event_content = 2131231961;
        public static final int text = 2131232001;
        public static final int text2 = 2131232002;
        public static final int time = 2131232020;
        public static final int title = 2131232023;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296309;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427590;
        public static final int notification_action_tombstone = 2131427591;
        public static final int notification_media_action = 2131427592;
        public static final int notification_media_cancel_action = 2131427593;
        public static final int notification_template_big_media = 2131427594;
        public static final int notification_template_big_media_custom = 2131427595;
        public static final int notification_template_big_media_narrow = 2131427596;
        public static final int notification_template_big_media_narrow_custom = 2131427597;
        public static final int notification_template_custom_big = 2131427598;
        public static final int notification_template_icon_group = 2131427599;
        public static final int notification_template_lines_media = 2131427600;
        public static final int notification_template_media = 2131427601;
        public static final int notification_template_media_custom = 2131427602;
        public static final int notification_template_part_chronometer = 2131427603;
        public static final int notification_template_part_time = 2131427604;
        public static final int wx_pay_result = 2131427686;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689517;
        public static final int status_bar_notification_info_overflow = 2131690074;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755473;
        public static final int TextAppearance_Compat_Notification_Info = 2131755474;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755475;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755476;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755477;
        public static final int TextAppearance_Compat_Notification_Media = 2131755478;
        public static final int TextAppearance_Compat_Notification_Time = 2131755479;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755480;
        public static final int TextAppearance_Compat_Notification_Title = 2131755481;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755482;
        public static final int Widget_Compat_NotificationActionContainer = 2131755828;
        public static final int Widget_Compat_NotificationActionText = 2131755829;

        private style() {
        }
    }

    public static final class styleable {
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903528, 2130903537, 2130903538, 2130903539, 2130904295};

        private styleable() {
        }
    }
}

package com.lannoria.platform;

public final class R {
    public static final class anim {
        public static final int in_alpha_scale=0x7f040000;
        public static final int in_left=0x7f040001;
        public static final int in_right=0x7f040002;
        public static final int out_alpha_scale=0x7f040003;
        public static final int out_left=0x7f040004;
        public static final int out_right=0x7f040005;
        public static final int scale_in=0x7f040006;
    }
    public static final class attr {
        public static final int childSize=0x7f010002;
        public static final int fromDegrees=0x7f010000;
        public static final int leftHolderWidth=0x7f010003;
        public static final int majorWeight=0x7f010004;
        public static final int minorWeight=0x7f010005;
        public static final int toDegrees=0x7f010001;
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int darkblue=0x7f050003;
        public static final int darkgrey=0x7f050002;
        public static final int lightdark=0x7f050004;
        public static final int lightgrey=0x7f050005;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int SmallTextSize=0x7f060002;
        public static final int BasicTextSize=0x7f060003;
        public static final int LargeTextSize=0x7f060004;
        public static final int TitleTextSize=0x7f060005;
        public static final int ConversationItemHeight=0x7f060006;
        public static final int LargeAvatarSize=0x7f060007;
        public static final int avatar_image_size=0x7f060008;
        public static final int avatar_overlay_size=0x7f060009;
        public static final int avatar_overlay_width_size=0x7f06000a;
        public static final int avatar_frame_size=0x7f06000b;
        public static final int avatar_frame_width_size=0x7f06000c;
        public static final int register_edit_margin=0x7f06000d;
    }
    public static final class drawable {
        public static final int bg_game_dialog=0x7f020001;
        public static final int bg_game_update=0x7f020002;
        public static final int bg_pay=0x7f020003;
        public static final int bg_progress=0x7f020005;
        public static final int bg_progressbar=0x7f020006;
        public static final int btn_buy_finish=0x7f020007;
        public static final int btn_buy_finish_normal=0x7f020008;
        public static final int btn_buy_finish_pressed=0x7f020009;
        public static final int btn_finish_game_normal=0x7f020013;
        public static final int btn_finish_game_pressed=0x7f020014;
        public static final int btn_finish_game_style=0x7f020015;
        public static final int btn_finish_pay=0x7f020016;
        public static final int btn_finish_pay_normal=0x7f020017;
        public static final int btn_finish_pay_pressed=0x7f020018;
        public static final int btn_finish_update=0x7f020019;
        public static final int btn_finish_update_normal=0x7f02001a;
        public static final int btn_finish_update_pressed=0x7f02001b;
        public static final int btn_game_style=0x7f02001c;
        public static final int btn_go_install=0x7f02001d;
        public static final int btn_go_install_normal=0x7f02001e;
        public static final int btn_go_install_pressed=0x7f02001f;
        public static final int btn_go_update=0x7f020020;
        public static final int btn_go_update_normal=0x7f020021;
        public static final int btn_go_update_pressed=0x7f020022;
        public static final int btn_goto_shop=0x7f020023;
        public static final int btn_goto_shop_normal=0x7f020024;
        public static final int btn_goto_shop_pressed=0x7f020025;
        public static final int btn_green_game=0x7f020027;
        public static final int btn_green_game_normal=0x7f020028;
        public static final int btn_green_game_pressed=0x7f020029;
        public static final int btn_pay=0x7f02002c;
        public static final int btn_pay_normal=0x7f02002d;
        public static final int btn_pay_pressed=0x7f02002e;
        public static final int btn_red_game=0x7f020030;
        public static final int btn_red_game_normal=0x7f020031;
        public static final int btn_red_game_pressed=0x7f020032;
        public static final int btn_yes_game_normal=0x7f020038;
        public static final int btn_yes_game_pressed=0x7f020039;
        public static final int composer_account=0x7f02003a;
        public static final int composer_bbs=0x7f02003b;
        public static final int composer_button=0x7f02003c;
        public static final int composer_button_normal=0x7f02003d;
        public static final int composer_button_pressed=0x7f02003e;
        public static final int composer_game=0x7f02003f;
        public static final int composer_icn_plus=0x7f020040;
        public static final int composer_icn_plus_normal=0x7f020041;
        public static final int composer_icn_plus_pressed=0x7f020042;
        public static final int composer_phone=0x7f020043;
        public static final int composer_update=0x7f020044;
        public static final int del=0x7f020045;
        public static final int divider=0x7f020046;
        public static final int iv_bg=0x7f02004b;
        public static final int iv_game_title=0x7f02004e;
        public static final int iv_new_update=0x7f020055;
        public static final int poster=0x7f020062;
        public static final int progress_color_horizontal=0x7f020063;
        public static final int progress_update=0x7f020064;
        public static final int shadow_right=0x7f020066;
    }
    public static final class id {
        public static final int btn_finish=0x7f0a001a;
        public static final int btn_goto_more_pay=0x7f0a0027;
        public static final int button1=0x7f0a0020;
        public static final int button2=0x7f0a001f;
        public static final int button3=0x7f0a002a;
        public static final int buttonPanel=0x7f0a0009;
        public static final int contentPanel=0x7f0a001b;
        public static final int divider_above=0x7f0a0022;
        public static final int iv_divider=0x7f0a0028;
        public static final int iv_icon=0x7f0a0026;
        public static final int iv_title=0x7f0a0018;
        public static final int leftSpacer=0x7f0a001e;
        public static final int message=0x7f0a001c;
        public static final int message_hint=0x7f0a001d;
        public static final int parentPanel=0x7f0a0016;
        public static final int progress_text=0x7f0a002c;
        public static final int progress_update=0x7f0a002b;
        public static final int rightSpacer=0x7f0a0021;
        public static final int scrollView=0x7f0a0000;
        public static final int slidingmenumain=0x7f0a003b;
        public static final int topPanel=0x7f0a0017;
        public static final int tv_bouns=0x7f0a0024;
        public static final int tv_description=0x7f0a0023;
        public static final int tv_fee=0x7f0a0025;
        public static final int tv_progress=0x7f0a0033;
        public static final int tv_tips=0x7f0a0029;
        public static final int tv_title=0x7f0a0019;
        public static final int ys_layout_root=0x7f0a003c;
        public static final int ys_pb_show=0x7f0a003f;
        public static final int ys_tv_bottom=0x7f0a0041;
        public static final int ys_tv_timer=0x7f0a0040;
        public static final int ys_tv_title=0x7f0a003d;
        public static final int ys_tv_top=0x7f0a003e;
    }
    public static final class layout {
        public static final int slidingmenumain=0x7f03000f;
        public static final int dialog_game=0x7f030003;
        public static final int dialog_purchase=0x7f030004;
        public static final int dialog_update=0x7f030006;
        public static final int progress_bar=0x7f03000b;
        public static final int sms_sms_progress=0x7f030010;
    }
    public static final class string {
        public static final int bind_mobile=0x7f070000;
        public static final int bind_mobile_title=0x7f070001;
        public static final int bind_mobile_message=0x7f070002;
        public static final int bind_mobile_already=0x7f070003;
        public static final int contact=0x7f070004;
        public static final int contact_us=0x7f070005;
        public static final int contact_phone=0x7f070006;
        public static final int contact_qq=0x7f070007;
        public static final int contact_copy=0x7f070008;
        public static final int qq=0x7f070009;
        public static final int init_egame_failed=0x7f07000a;
        public static final int init_dk_failed=0x7f07000b;
        public static final int init_sdk_failed=0x7f07000c;
        public static final int loading=0x7f07000d;
        public static final int network_setting=0x7f07000e;
        public static final int network_retry=0x7f07000f;
        public static final int pay_info_null=0x7f070010;
        public static final int pay_type_null=0x7f070011;
        public static final int pay_sms_null=0x7f070012;
        public static final int pay_loading=0x7f070013;
        public static final int pay_requesting=0x7f070014;
        public static final int pay_more_type=0x7f070015;
        public static final int pay_more_coin=0x7f070016;
        public static final int pay_success=0x7f070017;
        public static final int pay_success_tips=0x7f070018;
        public static final int pay_error_tips=0x7f070019;
        public static final int pay_cancel=0x7f07001a;
        public static final int pay_title=0x7f07001b;
        public static final int pay_coin=0x7f07001c;
        public static final int pay_send=0x7f07001d;
        public static final int pay_get=0x7f070022;
        public static final int pay_type_select=0x7f07001e;
        public static final int pay_sms=0x7f07001f;
        public static final int pay_oppo=0x7f070020;
        public static final int pay_other=0x7f070021;
        public static final int product_name=0x7f070023;
        public static final int product_description=0x7f070024;
        public static final int product_fee=0x7f070025;
        public static final int xml_error=0x7f070027;
        public static final int connection_error=0x7f070026;
        public static final int update_button=0x7f070028;
        public static final int update_install=0x7f070029;
        public static final int update_apk_exist=0x7f07002a;
        public static final int update_background=0x7f07002b;
        public static final int update_cancel=0x7f07002c;
        public static final int update_cancel_tips=0x7f07002d;
        public static final int update_complete_tips=0x7f07002e;
        public static final int update_null=0x7f07002f;
        public static final int update_without_sdcard_tip=0x7f070030;
        public static final int tips=0x7f070031;
        public static final int retry=0x7f070032;
        public static final int setting=0x7f070033;
        public static final int exit_key=0x7f070034;
        public static final int exit=0x7f070035;
        public static final int ad_title=0x7f070036;
        public static final int ad_message=0x7f070037;
        public static final int ad_positive=0x7f070038;
        public static final int ad_negative=0x7f070039;
        public static final int ad_not_remind_tips=0x7f07003a;
        public static final int update_remind=0x7f07003b;
        public static final int ok=0x7f07003c;
        public static final int cancel=0x7f07003d;
        public static final int about_company=0x7f07003e;
    }
    public static final class style {
        public static final int SMSDialogStyle=0x7f080006;
        public static final int BaseTitleText=0x7f080000;
        public static final int BaseContentText=0x7f080001;
        public static final int WhiteText=0x7f080002;
        public static final int ShadowText=0x7f080003;
        public static final int ShadowTitleText=0x7f080004;
        public static final int progressBar_Horizontal_update=0x7f080005;
    }
    public static final class styleable {
        /** Attributes that can be used with a ArcLayout
           @see #ArcLayout_childSize
           @see #ArcLayout_fromDegrees
           @see #ArcLayout_toDegrees
         */
        public static final int[] ArcLayout = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.lannoria.platform.R.attr#childSize}
          attribute's value can be found in the {@link #ArcLayout} array.
        */
        public static final int ArcLayout_childSize = 2;
        /**
          <p>This symbol is the offset where the {@link com.lannoria.platform.R.attr#fromDegrees}
          attribute's value can be found in the {@link #ArcLayout} array.
        */
        public static final int ArcLayout_fromDegrees = 0;
        /**
          <p>This symbol is the offset where the {@link com.lannoria.platform.R.attr#toDegrees}
          attribute's value can be found in the {@link #ArcLayout} array.
        */
        public static final int ArcLayout_toDegrees = 1;
        /** Attributes that can be used with a RayLayout
           @see #RayLayout_leftHolderWidth
         */
        public static final int[] RayLayout = {
            0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.lannoria.platform.R.attr#leftHolderWidth}
          attribute's value can be found in the {@link #RayLayout} array.
        */
        public static final int RayLayout_leftHolderWidth = 0;
        /** Attributes that can be used with a WeightedLinearLayout
           @see #WeightedLinearLayout_majorWeight
           @see #WeightedLinearLayout_minorWeight
         */
        public static final int[] WeightedLinearLayout = {
            0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.lannoria.platform.R.attr#majorWeight}
          attribute's value can be found in the {@link #WeightedLinearLayout} array.
        */
        public static final int WeightedLinearLayout_majorWeight = 0;
        /**
          <p>This symbol is the offset where the {@link com.lannoria.platform.R.attr#minorWeight}
          attribute's value can be found in the {@link #WeightedLinearLayout} array.
        */
        public static final int WeightedLinearLayout_minorWeight = 1;
    };
}

package com.belsavio.shift;

public final class R {
    public static final class attr {
        public static final int backgroundColor = 2130771968;

        public static final int textBackgroundColor = 2130771970;

        public static final int textBorderColor = 2130771971;

        public static final int textFontColor = 2130771969;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int pub_background=0x7f020001;
    }
    public static final class id {
        public static final int OKButton=0x7f060016;
        public static final int ad=0x7f060002;
        public static final int adImage=0x7f060001;
        public static final int ban=0x7f060000;
        public static final int bottomoImage=0x7f060011;
        public static final int cancel=0x7f060008;
        public static final int caption=0x7f060004;
        public static final int generalLayout=0x7f06000a;
        public static final int layout2=0x7f060006;
        public static final int ok=0x7f060007;
        public static final int oxoBuyImage=0x7f06000f;
        public static final int oxoImage=0x7f06000e;
        public static final int oxoTryImage=0x7f060010;
        public static final int pass=0x7f060014;
        public static final int passwordTextBox=0x7f060015;
        public static final int pseudoTextBox=0x7f060005;
        public static final int quitImage=0x7f060009;
        public static final int subwayBuyImage=0x7f06000c;
        public static final int subwayImage=0x7f06000b;
        public static final int subwayTryImage=0x7f06000d;
        public static final int twitterImage=0x7f060012;
        public static final int user=0x7f060013;
        public static final int widget31=0x7f060003;
    }
    public static final class layout {
        public static final int banner=0x7f030000;
        public static final int keypad=0x7f030001;
        public static final int quit=0x7f030002;
        public static final int store=0x7f030003;
        public static final int twitter=0x7f030004;
    }
    public static final class raw {
        public static final int about_menu_background=0x7f040000;
        public static final int about_menu_jump=0x7f040001;
        public static final int about_menu_left_arrow=0x7f040002;
        public static final int about_menu_right_arrow=0x7f040003;
        public static final int about_menu_shift=0x7f040004;
        public static final int about_page=0x7f040005;
        public static final int activation=0x7f040006;
        public static final int animations=0x7f040007;
        public static final int armor_games_bumper=0x7f040008;
        public static final int audio_bank=0x7f040009;
        public static final int blood=0x7f04000a;
        public static final int bonus_levels=0x7f04000b;
        public static final int bottom=0x7f04000c;
        public static final int button_trigger_shift_not_left=0x7f04000d;
        public static final int button_trigger_shift_not_right=0x7f04000e;
        public static final int button_trigger_shift_off_left=0x7f04000f;
        public static final int button_trigger_shift_off_right=0x7f040010;
        public static final int button_trigger_shift_on_left=0x7f040011;
        public static final int button_trigger_shift_on_right=0x7f040012;
        public static final int buy_button_store=0x7f040013;
        public static final int configuration=0x7f040014;
        public static final int credits_logo=0x7f040015;
        public static final int credits_page=0x7f040016;
        public static final int death=0x7f040017;
        public static final int die=0x7f040018;
        public static final int die_mp3=0x7f040019;
        public static final int end_game_trophy_sprite=0x7f04001a;
        public static final int english=0x7f04001b;
        public static final int flags=0x7f04001c;
        public static final int french=0x7f04001d;
        public static final int game_completed_lite_page=0x7f04001e;
        public static final int game_completed_page=0x7f04001f;
        public static final int gamercard_configuration=0x7f040020;
        public static final int grid_level_selector=0x7f040021;
        public static final int grid_level_unit=0x7f040022;
        public static final int handmark_fishing_bumper=0x7f040023;
        public static final int handmark_logo=0x7f040024;
        public static final int handmark_logo_small=0x7f040025;
        public static final int in_game_page=0x7f040026;
        public static final int ingame_arrow_left_default=0x7f040027;
        public static final int ingame_arrow_left_default_down=0x7f040028;
        public static final int ingame_arrow_left_jump_default=0x7f040029;
        public static final int ingame_arrow_left_jump_default_down=0x7f04002a;
        public static final int ingame_arrow_right_default=0x7f04002b;
        public static final int ingame_arrow_right_default_down=0x7f04002c;
        public static final int ingame_arrow_right_jump_default=0x7f04002d;
        public static final int ingame_arrow_right_jump_default_down=0x7f04002e;
        public static final int ingame_arrow_up_anim=0x7f04002f;
        public static final int language_back_button=0x7f040030;
        public static final int language_back_button_down=0x7f040031;
        public static final int language_page=0x7f040032;
        public static final int language_selection_background=0x7f040033;
        public static final int letteromatic_16=0x7f040034;
        public static final int letteromatic_16_texture=0x7f040035;
        public static final int letteromatic_8=0x7f040036;
        public static final int letteromatic_8_texture=0x7f040037;
        public static final int levels=0x7f040038;
        public static final int lite_undertitle=0x7f040039;
        public static final int localized_animations=0x7f04003a;
        public static final int main_menu=0x7f04003b;
        public static final int move_left_background=0x7f04003c;
        public static final int move_right_background=0x7f04003d;
        public static final int moving_spike=0x7f04003e;
        public static final int pause_background=0x7f04003f;
        public static final int pause_button=0x7f040040;
        public static final int pause_menu_button_1=0x7f040041;
        public static final int pause_menu_button_1_down=0x7f040042;
        public static final int pause_menu_button_2=0x7f040043;
        public static final int pause_menu_button_2_down=0x7f040044;
        public static final int pause_menu_sound_button_off=0x7f040045;
        public static final int pause_menu_sound_button_on=0x7f040046;
        public static final int pause_page=0x7f040047;
        public static final int perso_sheet=0x7f040048;
        public static final int quitpage=0x7f040049;
        public static final int restart_button=0x7f04004a;
        public static final int scores_page=0x7f04004b;
        public static final int screencorner_01=0x7f04004c;
        public static final int screenhorizontal=0x7f04004d;
        public static final int screenvertical=0x7f04004e;
        public static final int shift2_confirmation=0x7f04004f;
        public static final int shift2_navigation=0x7f040050;
        public static final int shift_end_screen_submit_button=0x7f040051;
        public static final int shift_end_screen_submit_button_down=0x7f040052;
        public static final int shift_end_screen_submit_off=0x7f040053;
        public static final int shift_end_screen_submit_on=0x7f040054;
        public static final int shift_language_dutch=0x7f040055;
        public static final int shift_language_english=0x7f040056;
        public static final int shift_language_english_us=0x7f040057;
        public static final int shift_language_french=0x7f040058;
        public static final int shift_language_german=0x7f040059;
        public static final int shift_language_italian=0x7f04005a;
        public static final int shift_language_spanish=0x7f04005b;
        public static final int shift_localization=0x7f04005c;
        public static final int shift_music=0x7f04005d;
        public static final int skip_button=0x7f04005e;
        public static final int spanish=0x7f04005f;
        public static final int start_page=0x7f040060;
        public static final int store_oxo=0x7f040061;
        public static final int store_subway=0x7f040062;
        public static final int succes_background=0x7f040063;
        public static final int textures_fixed=0x7f040064;
        public static final int textures_mobile=0x7f040065;
        public static final int try_button_store=0x7f040066;
        public static final int twitter_banner=0x7f040067;
        public static final int twitter_button=0x7f040068;
        public static final int twitter_button_down=0x7f040069;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class styleable {
        public static final int[] com_admarvel_androidhelloworld={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int com_admarvel_androidhelloworld_backgroundColor=0;
        public static final int com_admarvel_androidhelloworld_textBackgroundColor=2;
        public static final int com_admarvel_androidhelloworld_textBorderColor=3;
        public static final int com_admarvel_androidhelloworld_textFontColor=1;
    }
}

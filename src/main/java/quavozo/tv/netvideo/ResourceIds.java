/*
 * Holds integer resource ids as static fields, grouped in nested classes named after Android
 * resource kinds such as color, drawable, id, layout and string. Within each group the fields run
 * in ASCII name order, capitals first, and the values rise with them, while the ranges of
 * different groups don't overlap.
 */
package quavozo.tv.netvideo;

public final class ResourceIds {
    /**
     * Private constructors here and in each group stop instances from being made; all access goes
     * through the static fields.
     */
    private ResourceIds() {}

    public static final class color {
        private color() {}

        /**
         * Fields are static but not final, so they are not compile-time constants: they can't
         * serve as switch case labels, and a write to one changes it for every reader.
         */
        public static int BlackBar = 2131099648;
        /**
         * Adjacent names often get adjacent values: BlackBar is 2131099648 and Hover is one more,
         * 2131099649.
         */
        public static int Hover = 2131099649;
        public static int Hover2 = 2131099650;
        public static int Hover3 = 2131099651;
        public static int ItemShadow = 2131099652;
        /**
         * The lowercase names start a new run: colorAccent jumps to 2131099721, and the run keeps
         * rising up to white at 2131100673.
         */
        public static int colorAccent = 2131099721;
        public static int colorPrimary = 2131099722;
        public static int colorPrimaryDark = 2131099723;
        public static int ic_launcher_background = 2131099790;
        public static int white = 2131100673;
    }

    public static final class dimen {
        private dimen() {}

        /**
         * The only dimen entry; its value sits above every color and below every drawable id.
         */
        public static int fab_margin = 2131165401;
    }

    public static final class drawable {
        private drawable() {}

        public static int banner = 2131230841;
        public static int cast_panel_bg = 2131230904;
        public static int edittext_background = 2131230931;
        public static int edittext_background_selector = 2131230932;
        public static int edittext_border_black = 2131230933;
        public static int edittext_border_gray = 2131230934;
        public static int ic_cast = 2131231027;
        public static int ic_cast_connected = 2131231028;
        public static int ic_launcher_background = 2131231069;
        public static int ic_launcher_foreground = 2131231070;
        public static int ic_menu_black_24dp = 2131231080;
        public static int ic_menu_select_24dp = 2131231081;
        public static int ic_menu_white_24dp = 2131231082;
        public static int ic_playlist_play_black_24dp = 2131231219;
        public static int ic_volume_off = 2131231230;
        public static int ic_volume_on = 2131231231;
        public static int map = 2131231267;
        public static int progress_horizontal_orange = 2131231395;
        public static int selec_menu = 2131231437;
        public static int setup_button = 2131231438;
    }

    public static final class id {
        private id() {}

        /**
         * The Btn_Cast group runs from 2131361795 to 2131361800 in name order, and a new id must
         * not reuse any value already in this group.
         */
        public static int Btn_Cast = 2131361795;
        public static int Btn_Cast_menu = 2131361796;
        public static int Btn_Cast_mute = 2131361797;
        public static int Btn_Cast_play = 2131361798;
        public static int Btn_Cast_rewind = 2131361799;
        public static int Btn_Cast_seek = 2131361800;
        public static int Btn_Menu = 2131361801;
        public static int Cast_bar = 2131361803;
        public static int Cast_seek_bar = 2131361804;
        public static int Cast_seekbar = 2131361805;
        public static int Cast_text = 2131361806;
        public static int Cast_time_current = 2131361807;
        public static int Cast_time_total = 2131361808;
        public static int CommandBarT = 2131361809;
        public static int Principal = 2131361813;
        public static int TextConfig = 2131361821;
        public static int Titulo = 2131361822;
        public static int background_image = 2131361913;
        public static int btn_config = 2131361929;
        public static int main = 2131362172;
        public static int media_route_button = 2131362200;
        public static int pb_horizontal = 2131362356;
        public static int player_view = 2131362360;
        public static int progressBar = 2131362365;
        public static int progressConfig = 2131362366;
        public static int text_confg_status = 2131362478;
        public static int webContainer = 2131362533;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main_player = 2131558428;
        public static int activity_main_setup = 2131558429;
        public static int activity_main_webview = 2131558430;
    }

    public static final class menu {
        private menu() {}

        public static int poupup_menu = 2131689472;
    }

    public static final class mipmap {
        private mipmap() {}

        /**
         * Five mipmap launcher ids run consecutively from 2131755008 to 2131755012.
         */
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_monochrome = 2131755011;
        public static int ic_launcher_round = 2131755012;
    }

    public static final class string {
        private string() {}

        /**
         * String ids start with the capitalised BtnClear and Mensaje, then jump from 2131886081 to
         * 2131886109 for the lowercase names.
         */
        public static int BtnClear = 2131886080;
        public static int Mensaje = 2131886081;
        public static int acceder = 2131886109;
        public static int app_name = 2131886111;
        public static int cast = 2131886131;
        public static int cast_enviando_a = 2131886139;
        public static int cast_reproduciendo_en = 2131886162;
        public static int http_ejemplo_netvideo_com_ar = 2131886259;
        public static int menu = 2131886310;
        public static int reproduciendo_en_tv = 2131886428;
        public static int text_config = 2131886436;
        public static int time_zero = 2131886437;
        public static int title_activity_main_setup = 2131886438;
    }

    public static final class style {
        private style() {}

        /**
         * AppTheme and its two variants hold three consecutive ids, 2131951627 to 2131951629.
         */
        public static int AppTheme = 2131951627;
        public static int AppTheme_AppBarOverlay = 2131951628;
        public static int AppTheme_PopupOverlay = 2131951629;
    }

    public static final class xml {
        private xml() {}

        /**
         * The sole xml entry and the highest value in the table, 2132082693.
         */
        public static int network_security_config = 2132082693;
    }
}

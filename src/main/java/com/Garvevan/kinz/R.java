package com.Garvevan.kinz;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int CancelAdsMessage = 2131689472;
        public static final int RewardReceived = 2131689473;
        public static final int ShareReward = 2131689474;
        public static final int add_new_path_set = 2131689502;
        public static final int add_new_path_set_title = 2131689503;
        public static final int add_your_own_book = 2131689504;
        public static final int app_ID = 2131689506;
        public static final int app_name = 2131689507;
        public static final int banner_ad_id_offical = 2131689509;
        public static final int banner_ad_id_testing = 2131689510;
        public static final int book_deleted_successfully = 2131689511;
        public static final int book_file_not_found = 2131689512;
        public static final int books_json_url = 2131689513;
        public static final int branch1 = 2131689516;
        public static final int branch2 = 2131689517;
        public static final int branch3 = 2131689518;
        public static final int cancel = 2131689519;
        public static final int cancelAds = 2131689520;
        public static final int cancel_button = 2131689521;
        public static final int cannot_delete_last_path_set = 2131689522;
        public static final int corrupted_file_deleted = 2131689547;
        public static final int create_new_option = 2131689548;
        public static final int create_new_path_set_title = 2131689549;
        public static final int created_new_path_set = 2131689550;
        public static final int data_loading_fail = 2131689551;
        public static final int default_path_set = 2131689552;
        public static final int delete = 2131689553;
        public static final int deleteBook = 2131689554;
        public static final int delete_button = 2131689555;
        public static final int delete_path_set_message = 2131689556;
        public static final int delete_path_set_title = 2131689557;
        public static final int download = 2131689558;
        public static final int download_cancelled = 2131689559;
        public static final int downloadingInPrograss = 2131689560;
        public static final int drawings_imported_successfully = 2131689561;
        public static final int eraser = 2131689562;
        public static final int error_empty_json_file = 2131689563;
        public static final int error_failed_to_import = 2131689564;
        public static final int error_handling_corrupted_file = 2131689565;
        public static final int error_reading_json_file = 2131689567;
        public static final int error_sharing_path_set = 2131689568;
        public static final int failed_to_add_pdf = 2131689572;
        public static final int failed_to_delete_path_set = 2131689573;
        public static final int failed_to_delete_the_book = 2131689574;
        public static final int failed_to_download_pdf = 2131689575;
        public static final int failed_to_rename_path_set = 2131689576;
        public static final int file_selection_cancelled = 2131689580;
        public static final int full_screen_ad_id_offical = 2131689581;
        public static final int full_screen_ad_id_test = 2131689582;
        public static final int highlight = 2131689584;
        public static final int import_option = 2131689586;
        public static final int menu = 2131689608;
        public static final int nav_header_subtitle = 2131689647;
        public static final int nav_header_title = 2131689648;
        public static final int navigation_drawer_close = 2131689649;
        public static final int navigation_drawer_open = 2131689650;
        public static final int no = 2131689651;
        public static final int no_internet_connection = 2131689652;
        public static final int ok = 2131689663;
        public static final int open = 2131689664;
        public static final int path_set_deleted = 2131689670;
        public static final int path_set_renamed = 2131689671;
        public static final int pdf_added_successfully = 2131689672;
        public static final int pencil = 2131689673;
        public static final int policyLink = 2131689674;
        public static final int privacyPolicy = 2131689675;
        public static final int reward_ad_id_offical = 2131689676;
        public static final int reward_ad_id_test = 2131689677;
        public static final int share_app = 2131689686;
        public static final int share_app_via = 2131689687;
        public static final int share_path_set_title = 2131689688;
        public static final int shareingmessage = 2131689689;
        public static final int sure_you_want_to_delete = 2131689691;
        public static final int switched_to_path_set = 2131689692;
        public static final int toggle_draw_mode = 2131689693;
        public static final int undo = 2131689694;
        public static final int unexpected_error = 2131689695;
        public static final int warning_no_drawings_found = 2131689696;
        public static final int yes = 2131689698;

        private string() {
        }
    }

    public static final class drawable {
        public static final int baseline_brush_24 = 2131165274;
        public static final int baseline_library_books_24 = 2131165275;
        public static final int baseline_menu_book_24 = 2131165276;
        public static final int bordered_brush_icon = 2131165277;
        public static final int clickable_background = 2131165286;
        public static final int ic_add = 2131165317;
        public static final int ic_baseline_card_giftcard_24 = 2131165318;
        public static final int ic_baseline_policy_24 = 2131165319;
        public static final int ic_baseline_share_24 = 2131165320;
        public static final int ic_delete = 2131165322;
        public static final int ic_drawing_set = 2131165323;
        public static final int ic_edit = 2131165324;
        public static final int ic_launcher_background = 2131165326;
        public static final int ic_launcher_foreground = 2131165327;
        public static final int ic_share = 2131165332;
        public static final int menu = 2131165343;
        public static final int ripple_effect = 2131165367;
        public static final int toggle_button_background = 2131165370;

        private drawable() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131034162;
        public static final int colorPrimary = 2131034163;
        public static final int colorPrimaryDark = 2131034164;
        public static final int ic_launcher_background = 2131034224;
        public static final int toggle_button_text_color = 2131034336;
        public static final int white = 2131034339;

        private color() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131755016;
        public static final int BottomNavigationViewTextStyle = 2131755237;
        public static final int BottomNavigationViewTextStyle_Active = 2131755238;
        public static final int BottomNavigationViewTextStyle_Inactive = 2131755239;
        public static final int Widget_App_BottomNavigationView = 2131755533;

        private style() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class id {
        public static final int AdContainer = 2131230721;
        public static final int action_share = 2131230789;
        public static final int action_toggle_draw = 2131230791;
        public static final int add_pdf_button = 2131230795;
        public static final int bookTitle = 2131230820;
        public static final int bottom_navigation = 2131230822;
        public static final int buttonImport = 2131230832;
        public static final int buttonShare = 2131230834;
        public static final int cancelButton = 2131230837;
        public static final int deleteButton = 2131230882;
        public static final int doweneedthis = 2131230898;
        public static final int downloadButton = 2131230899;
        public static final int drawer_layout = 2131230908;
        public static final int drawingOptionsLayout = 2131230909;
        public static final int drawingView = 2131230910;
        public static final int editTextDrawings = 2131230916;
        public static final int eraserButton = 2131230924;
        public static final int fragment_container = 2131230938;
        public static final int highlighterButton = 2131230952;
        public static final int nav_elementary = 2131231041;
        public static final int nav_high = 2131231042;
        public static final int nav_middle = 2131231043;
        public static final int nav_view = 2131231044;
        public static final int noADbutton = 2131231053;
        public static final int noADtext = 2131231054;
        public static final int pagenumber = 2131231070;
        public static final int pdfView = 2131231079;
        public static final int pencilButton = 2131231081;
        public static final int policyButton = 2131231084;
        public static final int policyText = 2131231085;
        public static final int recycler_view = 2131231093;
        public static final int sectionIcon = 2131231121;
        public static final int sectionName = 2131231122;
        public static final int shareButton = 2131231126;
        public static final int toolbar = 2131231205;
        public static final int undoButton = 2131231218;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int activity_pdf_viewer = 2131427357;
        public static final int add_pdf_item = 2131427358;
        public static final int book_item = 2131427360;
        public static final int dialog_share_import = 2131427379;
        public static final int fragment_books = 2131427380;
        public static final int fragment_sections = 2131427381;
        public static final int layout_dialog_main = 2131427382;
        public static final int layout_dialog_share_app = 2131427383;
        public static final int nav_header = 2131427427;
        public static final int section_item = 2131427443;
        public static final int toolbarmain = 2131427463;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bottom_navigation_menu = 2131492864;
        public static final int drawing_menu = 2131492865;
        public static final int menu_item_share = 2131492866;

        private menu() {
        }
    }

    public static final class dimen {
        public static final int button_margin = 2131099733;
        public static final int min_button_size = 2131099843;

        private dimen() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        public static final int file_paths = 2131886082;

        private xml() {
        }
    }
}

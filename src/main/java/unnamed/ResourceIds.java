/*
 * Maps 420 names to fixed int values inside the nested Id class, which code reads as
 * ResourceIds.Id.name. 270 values are written in the declarations and 150 are assigned in a static
 * initializer that runs once, when Id is first initialized. After that both kinds read the same,
 * but only the inline ones are compile-time constants. There are no methods and nothing changes
 * after initialization, so any thread can read the fields.
 */
package unnamed;

/**
 * Holds only static int ids and is final, so it keeps no state and never needs an instance.
 */
public final class ResourceIds {

    /**
     * Every id is unique, and the values run without gaps from 2131230720 up to 2131231139, one
     * per name, in declaration order. That makes 420 names, since 2131231139 - 2131230720 + 1 =
     * 420. Adding or removing a name in the middle shifts every later value by one. Code that
     * writes a number directly instead of naming the field would then point at a different name.
     */
    public static final class Id {

        /**
         * Names are ordered with capitals before lower case, so ALT, CTRL and the other
         * capitalised names come first and take the lowest values: ALT is 2131230720 and CTRL is
         * 2131230721.
         */
        public static final int ALT = 2131230720;
        /**
         * CTRL is ALT plus one. Each value equals 2131230720 plus the name's place in the sorted
         * list counted from zero, so CTRL at place 1 is 2131230721 and wrap_content at place 419
         * is 2131231139.
         */
        public static final int CTRL = 2131230721;
        /**
         * CropOverlayView and CropProgressBar sort before FUNCTION because a capital C comes
         * before a capital F. Mixed-case names are ordered by character code, not by the word
         * alone.
         */
        public static final int CropOverlayView = 2131230722;
        public static final int CropProgressBar = 2131230723;
        public static final int FUNCTION = 2131230724;
        public static final int ImageView_image = 2131230725;
        public static final int META = 2131230726;
        public static final int SHIFT = 2131230727;
        /**
         * SYM closes the capitalised names at offset 8; every name after it starts with a
         * lower-case letter.
         */
        public static final int SYM = 2131230728;
        /**
         * A field declared without an initializer, like this one, gets its value in the static
         * block below. Unlike the fields set inline, it is not a constant expression. Other
         * classes therefore read it at run time instead of keeping their own copy of the number,
         * and it cannot be used as a case label in a switch.
         */
        public static final int accept;
        /**
         * The action_ names from action0 through activity_chooser_view_content are all inline:
         * twenty-one consecutive values from 2131230730 to 2131230750, since 2131230750 -
         * 2131230730 + 1 = 21.
         */
        public static final int action0 = 2131230730;
        public static final int action_bar = 2131230731;
        public static final int action_bar_activity_content = 2131230732;
        public static final int action_bar_container = 2131230733;
        public static final int action_bar_root = 2131230734;
        public static final int action_bar_spinner = 2131230735;
        public static final int action_bar_subtitle = 2131230736;
        public static final int action_bar_title = 2131230737;
        public static final int action_container = 2131230738;
        public static final int action_context_bar = 2131230739;
        public static final int action_divider = 2131230740;
        public static final int action_image = 2131230741;
        public static final int action_menu_divider = 2131230742;
        public static final int action_menu_presenter = 2131230743;
        public static final int action_mode_bar = 2131230744;
        public static final int action_mode_bar_stub = 2131230745;
        public static final int action_mode_close_button = 2131230746;
        public static final int action_settings = 2131230747;
        public static final int action_text = 2131230748;
        public static final int actions = 2131230749;
        public static final int activity_chooser_view_content = 2131230750;
        /**
         * Assigned 2131230751 in the static block, which fills the slot between
         * activity_chooser_view_content at 2131230750 and add_day_off at 2131230752. The run stays
         * consecutive even though the assignment happens elsewhere.
         */
        public static final int add;
        public static final int add_day_off = 2131230752;
        /**
         * add_employees through address take 2131230753 to 2131230759 in the static block. The
         * next inline value, 2131230760, already belongs to adjust_height. A block value pushed
         * one step too far would therefore collide with it.
         */
        public static final int add_employees;
        /**
         * add_image and every other field left for the static block also cannot be an annotation
         * element value, because Java requires a compile-time constant there as well.
         */
        public static final int add_image;
        public static final int add_photo;
        public static final int add_schedule;
        public static final int add_services;
        public static final int add_text;
        public static final int address;
        public static final int adjust_height = 2131230760;
        /**
         * adjust_height and adjust_width are inline at 2131230760 and 2131230761, directly after
         * address at 2131230759 from the static block, so the two ways of setting values
         * interleave without a gap.
         */
        public static final int adjust_width = 2131230761;
        /**
         * afternoon, afternoon_end and afternoon_start alternate with the inline afternoon_close
         * and afternoon_open. The values are 2131230762 to 2131230766 in declaration order,
         * whichever place sets them.
         */
        public static final int afternoon;
        public static final int afternoon_close = 2131230763;
        public static final int afternoon_end;
        public static final int afternoon_open = 2131230765;
        public static final int afternoon_start;
        /**
         * alert precedes alertTitle because a name that is a prefix of another sorts first;
         * alertTitle then precedes all, since e comes before l.
         */
        public static final int alert = 2131230767;
        public static final int alertTitle = 2131230768;
        public static final int all = 2131230769;
        public static final int alpha = 2131230770;
        public static final int always = 2131230771;
        /**
         * app_bar gets 2131230772 in the static block, the single slot between always at
         * 2131230771 and async at 2131230773.
         */
        public static final int app_bar;
        public static final int async = 2131230773;
        public static final int auto = 2131230774;
        /**
         * automatic, back, back_date and back_verification take 2131230775 to 2131230778 in the
         * static block, four in a row between the inline auto at 2131230774 and barrier at
         * 2131230779.
         */
        public static final int automatic;
        public static final int back;
        public static final int back_date;
        public static final int back_verification;
        public static final int barrier = 2131230779;
        public static final int beginning = 2131230780;
        public static final int blocking = 2131230781;
        public static final int bottom = 2131230782;
        public static final int buttonPanel = 2131230783;
        /**
         * button_close gets 2131230784 in the static block, one above buttonPanel and one below
         * buttons, because a capital P sorts before the underscore and the underscore before s.
         */
        public static final int button_close;
        public static final int buttons = 2131230785;
        public static final int buttons_container = 2131230786;
        /**
         * calendar and categories are set in the static block to 2131230787 and 2131230789, with
         * the inline cancel_action at 2131230788 between them.
         */
        public static final int calendar;
        public static final int cancel_action = 2131230788;
        public static final int categories;
        /**
         * center, centerCrop, centerInside and center_horizontal hold 2131230790 to 2131230793:
         * the bare name first, then capital C, then capital I, and the underscore last.
         */
        public static final int center = 2131230790;
        public static final int centerCrop = 2131230791;
        public static final int centerInside = 2131230792;
        public static final int center_horizontal = 2131230793;
        public static final int center_vertical = 2131230794;
        public static final int chains = 2131230795;
        /**
         * change through change_service take 2131230796 to 2131230799 in the static block, between
         * chains at 2131230795 and checkbox at 2131230800.
         */
        public static final int change;
        public static final int change_date;
        public static final int change_employee;
        public static final int change_service;
        public static final int checkbox = 2131230800;
        public static final int chronometer = 2131230801;
        public static final int cities = 2131230802;
        /**
         * cities is inline at 2131230802 and sorts before city, since i comes before y. city
         * through client_saloon then take seven block values, 2131230803 to 2131230809, before
         * clip_horizontal at 2131230810.
         */
        public static final int city;
        public static final int client;
        public static final int client_image;
        public static final int client_name;
        public static final int client_phone;
        public static final int client_register;
        public static final int client_saloon;
        public static final int clip_horizontal = 2131230810;
        public static final int clip_vertical = 2131230811;
        public static final int collapseActionView = 2131230812;
        /**
         * configuration and confirmation_password come from the static block at 2131230813 and
         * 2131230814, and confirmation_password_title follows inline at 2131230815.
         */
        public static final int configuration;
        public static final int confirmation_password;
        public static final int confirmation_password_title = 2131230815;
        /**
         * container is a block value, 2131230816, while container_contact and the two container_
         * names after it are inline, from 2131230817 to 2131230819.
         */
        public static final int container;
        public static final int container_contact = 2131230817;
        public static final int container_schedule = 2131230818;
        public static final int container_top_view = 2131230819;
        public static final int contentPanel = 2131230820;
        public static final int coordinator = 2131230821;
        public static final int cropImageView = 2131230822;
        public static final int crop_image_menu_crop = 2131230823;
        public static final int crop_image_menu_flip = 2131230824;
        public static final int crop_image_menu_flip_horizontally = 2131230825;
        public static final int crop_image_menu_flip_vertically = 2131230826;
        public static final int crop_image_menu_rotate_left = 2131230827;
        public static final int crop_image_menu_rotate_right = 2131230828;
        public static final int cry = 2131230829;
        public static final int custom = 2131230830;
        public static final int customPanel = 2131230831;
        public static final int dark = 2131230832;
        /**
         * data_date, data_employee and data_select take 2131230833 to 2131230835 in the static
         * block, yet data_service is inline at 2131230836. Sharing a prefix does not decide which
         * way a field is set.
         */
        public static final int data_date;
        public static final int data_employee;
        public static final int data_select;
        public static final int data_service = 2131230836;
        public static final int date_name;
        public static final int date_schedule;
        public static final int date_title = 2131230839;
        /**
         * dates, day_name and day_of_weak take 2131230840 to 2131230842 in the static block and
         * come before the inline dayoffs at 2131230843, because the underscore sorts before o.
         */
        public static final int dates;
        public static final int day_name;
        public static final int day_of_weak;
        public static final int dayoffs = 2131230843;
        public static final int decor_content_parent = 2131230844;
        public static final int default_activity_button = 2131230845;
        /**
         * delete is set in the static block to 2131230846, between default_activity_button and
         * design_bottom_sheet.
         */
        public static final int delete;
        public static final int design_bottom_sheet = 2131230847;
        public static final int design_menu_item_action_area = 2131230848;
        public static final int design_menu_item_action_area_stub = 2131230849;
        public static final int design_menu_item_text = 2131230850;
        public static final int design_navigation_view = 2131230851;
        public static final int dimensions = 2131230852;
        public static final int direct = 2131230853;
        public static final int disableHome = 2131230854;
        /**
         * distance, district, duration and edit take 2131230855 to 2131230858 in the static block,
         * between disableHome at 2131230854 and edit_query at 2131230859.
         */
        public static final int distance;
        public static final int district;
        public static final int duration;
        public static final int edit;
        public static final int edit_query = 2131230859;
        public static final int email;
        public static final int email_title = 2131230861;
        /**
         * employee, employee_image and employee_name are 2131230862 to 2131230864 from the static
         * block. employee_photo and employee_title are inline at 2131230865 and 2131230866.
         * employees and employees_container return to the block at 2131230867 and 2131230868.
         */
        public static final int employee;
        public static final int employee_image;
        public static final int employee_name;
        public static final int employee_photo = 2131230865;
        public static final int employee_title = 2131230866;
        public static final int employees;
        public static final int employees_container;
        public static final int employees_list = 2131230869;
        public static final int employees_title = 2131230870;
        public static final int end = 2131230871;
        public static final int end_padder = 2131230872;
        /**
         * enter is 2131230873 from the static block, just before enterAlways. exit below is
         * 2131230876, just before exitUntilCollapsed; in both pairs the shorter name sorts first.
         */
        public static final int enter;
        public static final int enterAlways = 2131230874;
        public static final int enterAlwaysCollapsed = 2131230875;
        public static final int exit;
        public static final int exitUntilCollapsed = 2131230877;
        public static final int expand_activities_button = 2131230878;
        public static final int expanded_menu = 2131230879;
        public static final int fill = 2131230880;
        public static final int fill_horizontal = 2131230881;
        public static final int fill_vertical = 2131230882;
        public static final int fitCenter = 2131230883;
        /**
         * five is 2131230884 from the static block, between fitCenter and fixed. Numbers written
         * as words sort as letters, so five, ten, thirty and sixty lie far apart.
         */
        public static final int five;
        public static final int fixed = 2131230885;
        public static final int forever = 2131230886;
        /**
         * forget_password, frame and friday take 2131230887 to 2131230889 from the static block,
         * between forever and ghost_view.
         */
        public static final int forget_password;
        public static final int frame;
        public static final int friday;
        public static final int ghost_view = 2131230890;
        public static final int gone = 2131230891;
        /**
         * grid_Layout and grid_layout differ only in case. Java names are case-sensitive, so these
         * are two fields with two values, 2131230892 and 2131230893. Picking the wrong one
         * compiles without any warning.
         */
        public static final int grid_Layout;
        public static final int grid_layout;
        public static final int home = 2131230894;
        public static final int homeAsUp = 2131230895;
        /**
         * hour and hours are 2131230896 and 2131230897 from the static block, between homeAsUp and
         * hybrid.
         */
        public static final int hour;
        public static final int hours;
        public static final int hybrid = 2131230898;
        public static final int icon = 2131230899;
        public static final int icon_group = 2131230900;
        public static final int icon_only = 2131230901;
        public static final int ifRoom = 2131230902;
        /**
         * image and image_container are 2131230903 and 2131230904 from the static block, directly
         * below image_service at 2131230905.
         */
        public static final int image;
        public static final int image_container;
        /**
         * 2131230905 is the number PhotoAdapter.PhotoHolder returns from getImageViewId. That
         * method writes the number directly, so changing this value does not change what it
         * returns.
         */
        public static final int image_service = 2131230905;
        public static final int info = 2131230906;
        public static final int informations;
        public static final int invisible = 2131230908;
        public static final int italic = 2131230909;
        public static final int item_touch_helper_previous_elevation = 2131230910;
        /**
         * kilometer is 2131230911 from the static block, between
         * item_touch_helper_previous_elevation and largeLabel.
         */
        public static final int kilometer;
        public static final int largeLabel = 2131230912;
        public static final int left = 2131230913;
        public static final int light = 2131230914;
        public static final int line1 = 2131230915;
        public static final int line3 = 2131230916;
        /**
         * list is 2131230917 from the static block. listMode and list_item are then inline at
         * 2131230918 and 2131230919, because a capital M sorts before the underscore.
         */
        public static final int list;
        public static final int listMode = 2131230918;
        public static final int list_item = 2131230919;
        /**
         * list_schedule through logo take eight block values in a row, 2131230920 to 2131230927,
         * the longest such run in the class, and maintence closes it inline at 2131230928.
         */
        public static final int list_schedule;
        public static final int loading;
        public static final int loading_image;
        public static final int loading_services;
        public static final int location;
        public static final int location_button;
        public static final int login;
        public static final int logo;
        public static final int maintence = 2131230928;
        /**
         * map at 2131230929, member_since at 2131230932 and message_status at 2131230934 are
         * single block values, each with inline neighbours on both sides.
         */
        public static final int map;
        public static final int masked = 2131230930;
        public static final int media_actions = 2131230931;
        public static final int member_since;
        public static final int message = 2131230933;
        public static final int message_status;
        public static final int middle = 2131230935;
        public static final int mini = 2131230936;
        /**
         * minutes, monday and morning take 2131230937 to 2131230939 from the block. The morning
         * names then alternate between block and inline values up to 2131230943, the same pattern
         * as the afternoon names.
         */
        public static final int minutes;
        public static final int monday;
        public static final int morning;
        public static final int morning_close = 2131230940;
        public static final int morning_end;
        public static final int morning_open = 2131230942;
        public static final int morning_start;
        public static final int multiply = 2131230944;
        /**
         * name is 2131230945 from the block and navigation is 2131230947. The six navigation_
         * names after it are inline, 2131230948 to 2131230953.
         */
        public static final int name;
        public static final int name_title = 2131230946;
        public static final int navigation;
        public static final int navigation_favorite = 2131230948;
        public static final int navigation_header_container = 2131230949;
        public static final int navigation_new_schedule = 2131230950;
        public static final int navigation_profile = 2131230951;
        public static final int navigation_saloon = 2131230952;
        public static final int navigation_schedule = 2131230953;
        /**
         * nearby at 2131230954 is a block value between navigation_schedule and never.
         */
        public static final int nearby;
        public static final int never = 2131230955;
        /**
         * new_password is 2131230956 from the block, with new_password_title inline at 2131230957.
         * new_time, no_saloons and no_waiting follow from the block at 2131230958 to 2131230960.
         */
        public static final int new_password;
        public static final int new_password_title = 2131230957;
        public static final int new_time;
        public static final int no_saloons;
        public static final int no_waiting;
        public static final int none = 2131230961;
        public static final int normal = 2131230962;
        /**
         * nothing, nothing_saloon and nothing_user take 2131230963 to 2131230965 from the block,
         * between normal and notification_background.
         */
        public static final int nothing;
        public static final int nothing_saloon;
        public static final int nothing_user;
        public static final int notification_background = 2131230966;
        public static final int notification_main_column = 2131230967;
        public static final int notification_main_column_container = 2131230968;
        /**
         * number and number1 to number6 take seven consecutive values, 2131230969 to 2131230975.
         * numbers_container follows inline at 2131230976.
         */
        public static final int number;
        public static final int number1;
        public static final int number2;
        public static final int number3;
        public static final int number4;
        public static final int number5;
        public static final int number6;
        public static final int numbers_container = 2131230976;
        public static final int off = 2131230977;
        /**
         * ok is 2131230978 from the block, between off and on. only_employees and open_container
         * follow at 2131230981 and 2131230982.
         */
        public static final int ok;
        public static final int on = 2131230979;
        public static final int onTouch = 2131230980;
        public static final int only_employees;
        public static final int open_container;
        public static final int oval = 2131230983;
        public static final int packed = 2131230984;
        public static final int parallax = 2131230985;
        public static final int parent = 2131230986;
        public static final int parentPanel = 2131230987;
        public static final int parent_matrix = 2131230988;
        /**
         * passowrd_title and password_title are distinct names with distinct values, 2131230989
         * and 2131230991. Code refers to each by its exact spelling.
         */
        public static final int passowrd_title = 2131230989;
        /**
         * password is 2131230990 from the block, the one value between the inline passowrd_title
         * and password_title.
         */
        public static final int password;
        public static final int password_title = 2131230991;
        public static final int percent = 2131230992;
        /**
         * phone is 2131230993 from the block. photo through pick_container then take five block
         * values, 2131230995 to 2131230999, before pin at 2131231000.
         */
        public static final int phone;
        public static final int phone_title = 2131230994;
        public static final int photo;
        public static final int photo_client;
        public static final int photo_employee;
        public static final int photo_saloon;
        public static final int pick_container;
        public static final int pin = 2131231000;
        /**
         * playstore, price and price_text take 2131231001 to 2131231003 from the block, and
         * price_title follows inline at 2131231004.
         */
        public static final int playstore;
        public static final int price;
        public static final int price_text;
        public static final int price_title = 2131231004;
        /**
         * progess, at 2131231005, is a separate id from progress, at 2131231006. Neither name
         * stands in for the other.
         */
        public static final int progess = 2131231005;
        /**
         * progress is 2131231006 from the block, set between two inline names, progess and
         * progress_circular.
         */
        public static final int progress;
        public static final int progress_circular = 2131231007;
        public static final int progress_horizontal = 2131231008;
        public static final int radio = 2131231009;
        public static final int ready = 2131231010;
        public static final int rectangle = 2131231011;
        /**
         * refuse and register are 2131231012 and 2131231013 from the block, ahead of the inline
         * register_container. reset then takes 2131231015.
         */
        public static final int refuse;
        public static final int register;
        public static final int register_container = 2131231014;
        public static final int reset;
        public static final int right = 2131231016;
        public static final int right_icon = 2131231017;
        public static final int right_side = 2131231018;
        /**
         * saloon is 2131231019; saturday and save follow at 2131231021 and 2131231022, all from
         * the block.
         */
        public static final int saloon;
        public static final int satellite = 2131231020;
        public static final int saturday;
        public static final int save;
        public static final int save_image_matrix = 2131231023;
        public static final int save_non_transition_alpha = 2131231024;
        public static final int save_scale_type = 2131231025;
        /**
         * schedule through schedules take seven block values, 2131231026 to 2131231032, between
         * save_scale_type and screen.
         */
        public static final int schedule;
        public static final int schedule_date;
        public static final int schedule_duration;
        public static final int schedule_name;
        public static final int schedule_price;
        public static final int schedule_time;
        public static final int schedules;
        public static final int screen = 2131231033;
        /**
         * scroll, scrollIndicatorDown, scrollIndicatorUp, scrollView and scrollable run 2131231034
         * to 2131231038 in that order: capital I, then capital V, then lower-case a.
         */
        public static final int scroll = 2131231034;
        public static final int scrollIndicatorDown = 2131231035;
        public static final int scrollIndicatorUp = 2131231036;
        public static final int scrollView = 2131231037;
        public static final int scrollable = 2131231038;
        public static final int search_badge = 2131231039;
        public static final int search_bar = 2131231040;
        public static final int search_button = 2131231041;
        public static final int search_close_btn = 2131231042;
        public static final int search_container = 2131231043;
        public static final int search_edit_frame = 2131231044;
        public static final int search_go_btn = 2131231045;
        public static final int search_icon = 2131231046;
        public static final int search_mag_icon = 2131231047;
        public static final int search_plate = 2131231048;
        public static final int search_src_text = 2131231049;
        /**
         * search_text is the only block value among the search_ names, 2131231050, between
         * search_src_text and search_view. The others, from search_badge to search_voice_btn, are
         * inline.
         */
        public static final int search_text;
        public static final int search_view = 2131231051;
        public static final int search_voice_btn = 2131231052;
        public static final int select_dialog_listview = 2131231053;
        /**
         * send is 2131231054 from the block, between select_dialog_listview and separator.
         */
        public static final int send;
        public static final int separator = 2131231055;
        /**
         * service and service_name are 2131231056 and 2131231057 from the block. service_title
         * sits inline at 2131231058, before services and services_container at 2131231059 and
         * 2131231060, since the underscore sorts before s.
         */
        public static final int service;
        public static final int service_name;
        public static final int service_title = 2131231058;
        public static final int services;
        public static final int services_container;
        public static final int shortcut = 2131231061;
        public static final int showCustom = 2131231062;
        public static final int showHome = 2131231063;
        public static final int showTitle = 2131231064;
        /**
         * show_on_map is 2131231065 from the block and follows showCustom, showHome and showTitle,
         * because the underscore sorts after capitals.
         */
        public static final int show_on_map;
        /**
         * sixty is set inline while five, ten and thirty are set in the static block. This affects
         * only whether the value is a constant expression; the numbers themselves follow the same
         * run.
         */
        public static final int sixty = 2131231066;
        public static final int smallLabel = 2131231067;
        public static final int snackbar_action = 2131231068;
        public static final int snackbar_text = 2131231069;
        public static final int snap = 2131231070;
        public static final int spacer = 2131231071;
        public static final int split_action_bar = 2131231072;
        public static final int spread = 2131231073;
        public static final int spread_inside = 2131231074;
        public static final int src_atop = 2131231075;
        public static final int src_in = 2131231076;
        public static final int src_over = 2131231077;
        public static final int standard = 2131231078;
        public static final int start = 2131231079;
        public static final int state = 2131231080;
        /**
         * status is 2131231081 from the block, between state and status_bar_latest_event_content.
         */
        public static final int status;
        public static final int status_bar_latest_event_content = 2131231082;
        public static final int submenuarrow = 2131231083;
        public static final int submit_area = 2131231084;
        public static final int subtitle_verification = 2131231085;
        /**
         * sunday and tab are 2131231086 and 2131231087 from the block, before the inline tabMode.
         */
        public static final int sunday;
        public static final int tab;
        public static final int tabMode = 2131231088;
        public static final int tag_transition_group = 2131231089;
        /**
         * ten is 2131231090 from the block, between tag_transition_group and terrain.
         */
        public static final int ten;
        public static final int terrain = 2131231091;
        /**
         * text through textinput_counter run 2131231092 to 2131231098 in the order text, text2,
         * textSpacerNoButtons, textSpacerNoTitle, text_input_password_toggle, text_nothing,
         * textinput_counter: the digit first, then capitals, then the underscore, then lower-case
         * i.
         */
        public static final int text = 2131231092;
        public static final int text2 = 2131231093;
        public static final int textSpacerNoButtons = 2131231094;
        public static final int textSpacerNoTitle = 2131231095;
        public static final int text_input_password_toggle = 2131231096;
        public static final int text_nothing;
        public static final int textinput_counter = 2131231098;
        public static final int textinput_error = 2131231099;
        /**
         * thirty and thursday are 2131231100 and 2131231101 from the block. time and time_title
         * follow at 2131231103 and 2131231104, before title at 2131231105, since m sorts before t.
         */
        public static final int thirty;
        public static final int thursday;
        public static final int tick = 2131231102;
        public static final int time;
        public static final int time_title;
        public static final int title = 2131231105;
        public static final int titleDividerNoCustom = 2131231106;
        public static final int title_hour;
        /**
         * title_name, title_phone and title_price are inline constants between title_hour and
         * title_status, which the static block sets. Their values run 2131231107 to 2131231111
         * without a gap.
         */
        public static final int title_name = 2131231108;
        public static final int title_phone = 2131231109;
        public static final int title_price = 2131231110;
        public static final int title_status;
        public static final int title_template = 2131231112;
        public static final int title_toolbar = 2131231113;
        public static final int title_verification = 2131231114;
        public static final int toolbar = 2131231115;
        public static final int toolbar_layout = 2131231116;
        public static final int toolbar_verification = 2131231117;
        public static final int top = 2131231118;
        public static final int topPanel = 2131231119;
        public static final int touch_outside = 2131231120;
        public static final int transition_current_scene = 2131231121;
        public static final int transition_layout_save = 2131231122;
        public static final int transition_position = 2131231123;
        public static final int transition_scene_layoutid_cache = 2131231124;
        public static final int transition_transform = 2131231125;
        /**
         * tuesday is 2131231126 from the block, just after the inline transition_ names that end
         * at 2131231125.
         */
        public static final int tuesday;
        public static final int uniform = 2131231127;
        public static final int up = 2131231128;
        public static final int useLogo = 2131231129;
        public static final int verification_container = 2131231130;
        /**
         * verify is 2131231131 and wednesday below is 2131231134, both from the block, each
         * between two inline names.
         */
        public static final int verify;
        public static final int view_offset_helper = 2131231132;
        public static final int visible = 2131231133;
        public static final int wednesday;
        public static final int wide = 2131231135;
        public static final int withText = 2131231136;
        /**
         * workload_container is the last block value, 2131231137; wrap and wrap_content follow
         * inline.
         */
        public static final int workload_container;
        /**
         * All values stay below Integer.MAX_VALUE, 2147483647, by at least 2147483647 - 2131231139
         * = 16252508, so each fits in an int.
         */
        public static final int wrap = 2131231138;
        /**
         * This is the last and highest value, 2131231139. A name added after wrap_content in the
         * ordering would take 2131231140.
         */
        public static final int wrap_content = 2131231139;

        static {
            // Fills the gap between SYM at 2131230728 and action0 at 2131230730.
            accept = 2131230729;
            // Each line here gives one blank final its only value. Java refuses to compile if the
            // block leaves a declared blank final unassigned or assigns one twice, so a field
            // removed above must lose its line here too.
            add = 2131230751;
            add_employees = 2131230753;
            add_image = 2131230754;
            add_photo = 2131230755;
            add_schedule = 2131230756;
            add_services = 2131230757;
            add_text = 2131230758;
            address = 2131230759;
            afternoon = 2131230762;
            // The values rise line by line in declaration order, so each can be checked against
            // the inline values around its field: afternoon_end at 2131230764 sits between
            // afternoon_close at 2131230763 and afternoon_open at 2131230765.
            afternoon_end = 2131230764;
            afternoon_start = 2131230766;
            app_bar = 2131230772;
            automatic = 2131230775;
            back = 2131230776;
            back_date = 2131230777;
            back_verification = 2131230778;
            button_close = 2131230784;
            calendar = 2131230787;
            categories = 2131230789;
            change = 2131230796;
            change_date = 2131230797;
            change_employee = 2131230798;
            change_service = 2131230799;
            city = 2131230803;
            client = 2131230804;
            client_image = 2131230805;
            client_name = 2131230806;
            client_phone = 2131230807;
            client_register = 2131230808;
            client_saloon = 2131230809;
            configuration = 2131230813;
            confirmation_password = 2131230814;
            container = 2131230816;
            // These assignments run once, when Id is first initialized, for example by the first
            // read of data_date. Reading an inline constant such as dark does not start that,
            // because the reading class already holds the number.
            data_date = 2131230833;
            data_employee = 2131230834;
            data_select = 2131230835;
            date_name = 2131230837;
            date_schedule = 2131230838;
            dates = 2131230840;
            day_name = 2131230841;
            day_of_weak = 2131230842;
            delete = 2131230846;
            distance = 2131230855;
            district = 2131230856;
            duration = 2131230857;
            edit = 2131230858;
            email = 2131230860;
            employee = 2131230862;
            employee_image = 2131230863;
            employee_name = 2131230864;
            employees = 2131230867;
            employees_container = 2131230868;
            enter = 2131230873;
            exit = 2131230876;
            five = 2131230884;
            forget_password = 2131230887;
            frame = 2131230888;
            friday = 2131230889;
            grid_Layout = 2131230892;
            grid_layout = 2131230893;
            hour = 2131230896;
            hours = 2131230897;
            image = 2131230903;
            image_container = 2131230904;
            informations = 2131230907;
            kilometer = 2131230911;
            list = 2131230917;
            list_schedule = 2131230920;
            loading = 2131230921;
            loading_image = 2131230922;
            loading_services = 2131230923;
            location = 2131230924;
            location_button = 2131230925;
            login = 2131230926;
            logo = 2131230927;
            map = 2131230929;
            member_since = 2131230932;
            message_status = 2131230934;
            minutes = 2131230937;
            monday = 2131230938;
            morning = 2131230939;
            morning_end = 2131230941;
            morning_start = 2131230943;
            name = 2131230945;
            navigation = 2131230947;
            nearby = 2131230954;
            new_password = 2131230956;
            new_time = 2131230958;
            no_saloons = 2131230959;
            no_waiting = 2131230960;
            nothing = 2131230963;
            nothing_saloon = 2131230964;
            nothing_user = 2131230965;
            number = 2131230969;
            number1 = 2131230970;
            number2 = 2131230971;
            number3 = 2131230972;
            number4 = 2131230973;
            number5 = 2131230974;
            number6 = 2131230975;
            ok = 2131230978;
            only_employees = 2131230981;
            open_container = 2131230982;
            password = 2131230990;
            phone = 2131230993;
            photo = 2131230995;
            photo_client = 2131230996;
            photo_employee = 2131230997;
            photo_saloon = 2131230998;
            pick_container = 2131230999;
            playstore = 2131231001;
            price = 2131231002;
            price_text = 2131231003;
            progress = 2131231006;
            refuse = 2131231012;
            register = 2131231013;
            reset = 2131231015;
            saloon = 2131231019;
            saturday = 2131231021;
            save = 2131231022;
            schedule = 2131231026;
            schedule_date = 2131231027;
            schedule_duration = 2131231028;
            schedule_name = 2131231029;
            schedule_price = 2131231030;
            schedule_time = 2131231031;
            schedules = 2131231032;
            search_text = 2131231050;
            send = 2131231054;
            service = 2131231056;
            service_name = 2131231057;
            services = 2131231059;
            services_container = 2131231060;
            show_on_map = 2131231065;
            status = 2131231081;
            sunday = 2131231086;
            tab = 2131231087;
            ten = 2131231090;
            text_nothing = 2131231097;
            thirty = 2131231100;
            thursday = 2131231101;
            time = 2131231103;
            time_title = 2131231104;
            title_hour = 2131231107;
            // title_status at 2131231111 comes right after the inline title_price at 2131231110
            // and closes the title_ run before title_template at 2131231112.
            title_status = 2131231111;
            tuesday = 2131231126;
            verify = 2131231131;
            wednesday = 2131231134;
            // Java runs these assignments in textual order, but each one is a literal, so no
            // field's value depends on any other.
            workload_container = 2131231137;
        }
    }
}

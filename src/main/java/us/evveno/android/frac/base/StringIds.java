/*
 * Holds int identifiers, one per named text entry, as public static final fields that callers read
 * directly; there are no methods and no instance state. Most fields are initialized inline, which
 * makes them compile-time constants: Java copies their values into each class that reads them when
 * that class is compiled, so a changed value only reaches callers once they are recompiled. Eleven
 * fields are blank finals given their values in the static initializer at the end. They are read
 * as ordinary static fields once this class has initialized, and because they are not constants
 * they cannot appear as switch case labels. Values do not follow declaration order.
 */
package us.evveno.android.frac.base;

public final class StringIds
{
    /**
     * This field and the eighteen abc_ fields after it hold the lowest values in the class,
     * counting up by one from 2131230720 to abc_toolbar_collapse_description's 2131230738.
     */
    public static final int abc_action_bar_home_description = 2131230720;

    public static final int abc_action_bar_home_description_format = 2131230721;

    public static final int abc_action_bar_home_subtitle_description_format = 2131230722;

    public static final int abc_action_bar_up_description = 2131230723;

    public static final int abc_action_menu_overflow_description = 2131230724;

    public static final int abc_action_mode_done = 2131230725;

    public static final int abc_activity_chooser_view_see_all = 2131230726;

    public static final int abc_activitychooserview_choose_application = 2131230727;

    public static final int abc_capital_off = 2131230728;

    public static final int abc_capital_on = 2131230729;

    public static final int abc_search_hint = 2131230730;

    public static final int abc_searchview_description_clear = 2131230731;

    public static final int abc_searchview_description_query = 2131230732;

    public static final int abc_searchview_description_search = 2131230733;

    public static final int abc_searchview_description_submit = 2131230734;

    public static final int abc_searchview_description_voice = 2131230735;

    public static final int abc_shareactionprovider_share_with = 2131230736;

    public static final int abc_shareactionprovider_share_with_application = 2131230737;

    public static final int abc_toolbar_collapse_description = 2131230738;

    /**
     * Continues that run at 2131230739, and activate_button and the three add_ fields follow at
     * 2131230740 through 2131230743.
     */
    public static final int about_settings = 2131230739;

    public static final int activate_button = 2131230740;

    public static final int add_constant_text = 2131230741;

    public static final int add_expression_text = 2131230742;

    public static final int add_function_text = 2131230743;

    /**
     * Jumps to 2131230953, far above about_settings (2131230739) declared just before it, while
     * arguments_text two lines down drops back to 2131230744; a declaration's position here says
     * nothing about its numeric neighbours.
     */
    public static final int app_name = 2131230953;

    public static final int appbar_scrolling_view_behavior = 2131230954;

    public static final int arguments_text = 2131230744;

    public static final int back_button = 2131230745;

    /**
     * Holds only the int 2131230955, not address text.
     */
    public static final int base_url = 2131230955;

    public static final int bottom_sheet_behavior = 2131230956;

    public static final int calc_settings = 2131230746;

    public static final int cancel_button = 2131230747;

    public static final int change_owner_text = 2131230930;

    public static final int change_owner_title = 2131230931;

    public static final int character_counter_pattern = 2131230957;

    public static final int clear_button = 2131230748;

    public static final int clear_button_descr = 2131230749;

    public static final int clear_text = 2131230750;

    public static final int comments_text = 2131230751;

    public static final int constant_expression_text = 2131230772;

    public static final int constant_text = 2131230773;

    /**
     * Blank final, assigned 2131230774 in the static initializer; that value sits between
     * constant_text (2131230773) and copy_all_text (2131230775), so only the way it is initialized
     * differs from its neighbours, not its numbering.
     */
    public static final int constants_title;

    public static final int copy_all_text = 2131230775;

    public static final int copy_text = 2131230776;

    public static final int copyright_text = 2131230958;

    public static final int delete_button = 2131230777;

    public static final int delete_failed_text = 2131230778;

    public static final int deleted_text = 2131230779;

    public static final int description_text = 2131230780;

    public static final int devices_name = 2131230932;

    public static final int duplicate_parameter_text = 2131230781;

    public static final int edit_button = 2131230782;

    public static final int email_text = 2131230933;

    public static final int empty_text = 2131230783;

    public static final int error_button_descr = 2131230784;

    public static final int export_library_menu = 2131230785;

    public static final int expression_text = 2131230786;

    public static final int expressions_text = 2131230787;

    /**
     * Set to 2131230788 in the static initializer, one above expressions_text's inline 2131230787;
     * a switch may use expressions_text as a case label but not this field.
     */
    public static final int expressions_title;

    public static final int feedback_failed_text = 2131230789;

    public static final int feedback_name = 2131230790;

    public static final int feedback_sucess_text = 2131230791;

    public static final int feedback_waiting_text = 2131230792;

    public static final int field_required_error = 2131230793;

    public static final int filename_text = 2131230794;

    public static final int folder_text = 2131230795;

    public static final int frac_app_name = 2131230796;

    public static final int frac_start_name = 2131230797;

    /**
     * Static-initializer value 2131230798, directly between frac_start_name (2131230797) and
     * free_button (2131230799).
     */
    public static final int fraction_name;

    public static final int free_button = 2131230799;

    public static final int fullscreen_menu = 2131230800;

    public static final int function_body_text = 2131230801;

    public static final int function_text = 2131230802;

    public static final int functions_text = 2131230803;

    /**
     * Set to 2131230804 in the static initializer, between functions_text (2131230803) and
     * help_name (2131230805).
     */
    public static final int functions_title;

    public static final int groups_name = 2131230934;

    public static final int help_name = 2131230805;

    /**
     * Despite the name this is an int, not address text: 2131230963, set in the static
     * initializer, far above help_name's 2131230805 and in the same upper range as base_url
     * (2131230955).
     */
    public static final int help_url;

    public static final int history_size_preference = 2131230806;

    public static final int import_library_menu = 2131230807;

    public static final int importing_text = 2131230808;

    public static final int invalid_character_text = 2131230809;

    public static final int invalid_parameter_text = 2131230810;

    public static final int invalid_value_text = 2131230811;

    /**
     * The three invite_ fields take 2131230913 through 2131230915, well away from
     * keep_screen_on_preference's 2131230812 declared right after them, so grouping by name prefix
     * is not grouping by value.
     */
    public static final int invite_message = 2131230913;

    public static final int invite_name = 2131230914;

    public static final int invite_title = 2131230915;

    public static final int keep_screen_on_preference = 2131230812;

    public static final int keyboard_category = 2131230813;

    public static final int language = 2131230964;

    public static final int language_preference = 2131230814;

    public static final int later_button = 2131230815;

    /**
     * Assigned 2131230816 in the static initializer, one below library_text's inline 2131230817,
     * so a switch can have a case for library_text but not for library_name.
     */
    public static final int library_name;

    public static final int library_text = 2131230817;

    /**
     * The license_ fields come from two value ranges: 2131230818 through 2131230831 (for example
     * license_activated_text), and 2131230916 through 2131230944 (for example this field at
     * 2131230935). Code that tests for a license id by range would have to cover both.
     */
    public static final int license_access_denied_error = 2131230935;

    public static final int license_account_select = 2131230923;

    public static final int license_activated_text = 2131230818;

    public static final int license_activating_text = 2131230819;

    public static final int license_activation_name = 2131230820;

    public static final int license_activation_text = 2131230821;

    public static final int license_check_name = 2131230822;

    public static final int license_checking_text = 2131230823;

    public static final int license_code_select = 2131230924;

    public static final int license_code_text = 2131230925;

    public static final int license_count_preference = 2131230936;

    public static final int license_device_count = 2131230937;

    public static final int license_expired_text = 2131230824;

    /**
     * Declared before license_failed_text because '2' sorts below '_', and its value, 2131230825,
     * is also one below license_failed_text's 2131230826.
     */
    public static final int license_failed2_text = 2131230825;

    public static final int license_failed_text = 2131230826;

    public static final int license_invalid_error = 2131230827;

    public static final int license_key_lock_summary = 2131230938;

    public static final int license_key_locked = 2131230939;

    public static final int license_key_preference = 2131230940;

    public static final int license_key_select = 2131230926;

    public static final int license_key_text = 2131230828;

    public static final int license_key_unlocked = 2131230941;

    public static final int license_locked_text = 2131230927;

    public static final int license_manage_text = 2131230928;

    public static final int license_name = 2131230916;

    public static final int license_network_error = 2131230942;

    public static final int license_permission_denied_error = 2131230943;

    public static final int license_preference = 2131230829;

    public static final int license_retry_or_free_text = 2131230830;

    public static final int license_server_error = 2131230944;

    public static final int license_success_text = 2131230831;

    public static final int license_summary_free = 2131230917;

    public static final int license_summary_not_licensed = 2131230918;

    public static final int license_summary_personal = 2131230919;

    public static final int license_summary_reward = 2131230920;

    public static final int license_summary_trial = 2131230921;

    /**
     * This field and load_from_library_menu are blank finals set to 2131230832 and 2131230833 in
     * the static initializer; load_name, an inline constant, follows at 2131230834.
     */
    public static final int load_as_text_menu;

    public static final int load_from_library_menu;

    public static final int load_name = 2131230834;

    public static final int logout_menu = 2131230945;

    public static final int manage_button = 2131230929;

    public static final int manage_name = 2131230946;

    /**
     * The three manager_level_ fields named admin, manager and owner take consecutive values
     * 2131230947, 2131230948 and 2131230949; manager_level_preference follows at 2131230950 and
     * managers_name at 2131230951.
     */
    public static final int manager_level_admin = 2131230947;

    public static final int manager_level_manager = 2131230948;

    public static final int manager_level_owner = 2131230949;

    public static final int manager_level_preference = 2131230950;

    public static final int managers_name = 2131230951;

    public static final int max_is_required_text = 2131230835;

    public static final int max_must_be_greater_than_min_text = 2131230836;

    public static final int min_is_required_text = 2131230837;

    public static final int more_menu = 2131230838;

    public static final int name_cannot_start_with_a_number_text = 2131230839;

    public static final int name_is_already_used_overwrite_text = 2131230840;

    public static final int name_is_not_unique_text = 2131230841;

    public static final int name_is_required_text = 2131230842;

    public static final int name_is_too_long_text = 2131230843;

    public static final int name_text = 2131230844;

    public static final int never_button = 2131230845;

    public static final int next_button = 2131230846;

    public static final int no_matching_files_text = 2131230847;

    public static final int not_a_constant_expression_text = 2131230848;

    public static final int not_saved_text = 2131230849;

    public static final int ok_button = 2131230850;

    public static final int open_name = 2131230965;

    public static final int overwrite_text = 2131230851;

    /**
     * Holds only the int 2131230966, not a package name string.
     */
    public static final int package_name = 2131230966;

    public static final int parameters_text = 2131230852;

    public static final int paste_text = 2131230853;

    public static final int percent_mode_preference = 2131230854;

    public static final int power_mode_preference = 2131230922;

    public static final int preferences = 2131230967;

    public static final int product = 2131230968;

    public static final int pull_keyboard_button_descr = 2131230855;

    public static final int quit_button = 2131230856;

    public static final int rate_app_name = 2131230857;

    public static final int rate_name = 2131230858;

    public static final int reply_hint = 2131230859;

    public static final int reply_text = 2131230860;

    public static final int report_error = 2131230861;

    public static final int report_issue = 2131230862;

    public static final int requires_offline_mode_text = 2131230863;

    public static final int reset_button = 2131230864;

    public static final int retry_button = 2131230865;

    /**
     * This field and save_as_text_menu are set to 2131230866 and 2131230867 in the static
     * initializer, just below save_button's inline 2131230868.
     */
    public static final int save_as_image_menu;

    public static final int save_as_text_menu;

    public static final int save_button = 2131230868;

    public static final int save_failed_text = 2131230869;

    public static final int save_library_expression_text = 2131230870;

    public static final int save_library_function_text = 2131230871;

    public static final int save_name = 2131230872;

    /**
     * Set to 2131230873 in the static initializer, between save_name (2131230872) and saved_text
     * (2131230874), both of which are inline constants.
     */
    public static final int save_to_library_menu;

    public static final int saved_text = 2131230874;

    public static final int screen_category = 2131230875;

    public static final int screenshot_text = 2131230876;

    public static final int select_file_button_descr = 2131230877;

    public static final int select_file_text = 2131230878;

    public static final int select_folder_button_descr = 2131230879;

    public static final int select_folder_text = 2131230880;

    public static final int select_item_from_the_list_text = 2131230881;

    public static final int send_button = 2131230882;

    public static final int sending_report = 2131230883;

    public static final int settings_name = 2131230884;

    public static final int share_action = 2131230969;

    public static final int share_message = 2131230970;

    public static final int share_name = 2131230885;

    public static final int share_open_title = 2131230971;

    public static final int share_subject = 2131230972;

    public static final int share_title = 2131230973;

    /**
     * show_answer_preference, show_answer_summary_off and show_answer_summary_on hold 2131230886,
     * 2131230887 and 2131230888; show_steps_preference continues at 2131230889.
     */
    public static final int show_answer_preference = 2131230886;

    public static final int show_answer_summary_off = 2131230887;

    public static final int show_answer_summary_on = 2131230888;

    public static final int show_steps_preference = 2131230889;

    public static final int show_steps_summary_on = 2131230890;

    public static final int sound_feedback_preference = 2131230891;

    public static final int sound_feedback_summary_on = 2131230892;

    public static final int start_activity = 2131230974;

    public static final int start_name = 2131230975;

    public static final int status_bar_notification_info_overflow = 2131230893;

    public static final int storage_is_not_available_text = 2131230894;

    public static final int subscript_text = 2131230895;

    /**
     * This unprefixed pair, summary_off and summary_on, holds 2131230896 and 2131230897 and is
     * separate from every prefixed summary_ field above.
     */
    public static final int summary_off = 2131230896;

    public static final int summary_on = 2131230897;

    public static final int test_button = 2131230898;

    public static final int update_expression_text = 2131230899;

    public static final int update_function_text = 2131230900;

    public static final int upgrade_name = 2131230901;

    public static final int value_text = 2131230902;

    /**
     * One of the highest values here, 2131230978; version_name follows at 2131230979, and
     * visual_editing_preference holds the class maximum at 2131230980.
     */
    public static final int variant = 2131230978;

    public static final int version_name = 2131230979;

    public static final int version_preference = 2131230903;

    public static final int vibration_feedback_preference = 2131230904;

    public static final int vibration_feedback_summary_on = 2131230905;

    public static final int visual_editing_preference = 2131230980;

    public static final int workspace_category = 2131230906;

    public static final int workspace_count_preference = 2131230907;

    public static final int workspace_count_summary = 2131230908;

    public static final int workspace_settings_preference = 2131230909;

    public static final int workspace_settings_summary_off = 2131230910;

    public static final int workspace_settings_summary_on = 2131230911;

    /**
     * Last by name but not by value: 2131230912 is below many fields declared earlier, such as
     * app_name at 2131230953.
     */
    public static final int would_you_rate_this_app = 2131230912;

    /**
     * Runs once, when the class initializes, before any outside code can read these eleven fields.
     * Java requires each blank final to be assigned exactly once on this path, so deleting or
     * duplicating an assignment fails to compile rather than leaving a zero or a second value.
     * Moving a value into an inline initializer would turn that field into a constant that callers
     * copy at their own compile time.
     */
    static
    {
        // None of these assignments reads another field, so their order among themselves does not
        // change any result.
        constants_title = 2131230774;
        expressions_title = 2131230788;
        fraction_name = 2131230798;
        functions_title = 2131230804;
        help_url = 2131230963;
        library_name = 2131230816;
        load_as_text_menu = 2131230832;
        load_from_library_menu = 2131230833;
        save_as_image_menu = 2131230866;
        save_as_text_menu = 2131230867;
        save_to_library_menu = 2131230873;
    }
}

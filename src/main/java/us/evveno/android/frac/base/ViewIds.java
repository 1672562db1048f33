/*
 * Holds int identifiers, one per named element, as public static final fields; there are no
 * methods and no instance state. Most fields are inline compile-time constants whose values
 * callers copy when they are compiled. The other twenty-two are blank finals assigned in the
 * static initializer at the end, and callers read them as ordinary static fields after this class
 * initializes. That split decides which ids may label a switch case: a case label needs a constant
 * expression, so only the inline fields qualify.
 */
package us.evveno.android.frac.base;

public final class ViewIds
{
    public static final int action = 2131689670;

    public static final int action0 = 2131689676;

    public static final int action_bar = 2131689577;

    /**
     * Lowest value here, 2131689472; action_bar_spinner (2131689473) and action_menu_divider
     * (2131689474) come next by value although other fields are declared between them.
     */
    public static final int action_bar_activity_content = 2131689472;

    public static final int action_bar_container = 2131689576;

    public static final int action_bar_root = 2131689572;

    public static final int action_bar_spinner = 2131689473;

    public static final int action_bar_subtitle = 2131689546;

    public static final int action_bar_title = 2131689545;

    public static final int action_context_bar = 2131689578;

    public static final int action_divider = 2131689680;

    public static final int action_menu_divider = 2131689474;

    public static final int action_menu_presenter = 2131689475;

    public static final int action_mode_bar = 2131689574;

    public static final int action_mode_bar_stub = 2131689573;

    public static final int action_mode_close_button = 2131689547;

    public static final int activity_chooser_view_content = 2131689548;

    /**
     * 2131689592, while adView (2131689596) and adContainer (2131689597) sit four and five above
     * it; adContainer is declared first yet has the higher value.
     */
    public static final int adBanner = 2131689592;

    public static final int adContainer = 2131689597;

    public static final int adView = 2131689596;

    public static final int add = 2131689674;

    public static final int after = 2131689523;

    public static final int alertTitle = 2131689560;

    public static final int always = 2131689532;

    /**
     * Assigned 2131689598 in the static initializer, one below toolbar_container's inline
     * 2131689599; it compares like any int but cannot serve as a case label.
     */
    public static final int app_toolbar;

    public static final int before = 2131689524;

    public static final int beginning = 2131689528;

    public static final int bottom = 2131689501;

    public static final int buttonDelete;

    public static final int buttonError;

    public static final int buttonPanel = 2131689555;

    /**
     * 2131689629, set in the static initializer; drawer_layout, left_drawer, inputLayout,
     * exprText, buttonDelete and kbd_math follow at 2131689630 through 2131689635, and every one
     * of them is also assigned there.
     */
    public static final int calcLayout;

    public static final int cancel_action = 2131689677;

    public static final int center = 2131689502;

    public static final int center_horizontal = 2131689503;

    public static final int center_vertical = 2131689504;

    public static final int checkbox = 2131689569;

    public static final int chronometer = 2131689683;

    public static final int clip_horizontal = 2131689516;

    public static final int clip_vertical = 2131689517;

    public static final int collapseActionView = 2131689533;

    public static final int commentsEdit = 2131689615;

    public static final int commentsLabel = 2131689614;

    public static final int constantLayout = 2131689653;

    public static final int contentPanel = 2131689561;

    public static final int copy_toolbar = 2131689600;

    public static final int custom = 2131689567;

    public static final int customPanel = 2131689566;

    public static final int decor_content_parent = 2131689575;

    public static final int default_activity_button = 2131689551;

    public static final int design_bottom_sheet = 2131689602;

    public static final int design_menu_item_action_area = 2131689609;

    public static final int design_menu_item_action_area_stub = 2131689608;

    public static final int design_menu_item_text = 2131689607;

    public static final int design_navigation_view = 2131689606;

    public static final int details = 2131689660;

    public static final int disableHome = 2131689486;

    /**
     * 2131689638 from the static initializer, just after the inline keyboardLayout (2131689636)
     * and keyboardDrawer (2131689637).
     */
    public static final int drawerView;

    public static final int drawer_layout;

    public static final int duplicate = 2131689525;

    public static final int edit_query = 2131689579;

    public static final int emailEdit = 2131689617;

    public static final int end = 2131689505;

    public static final int end_padder = 2131689688;

    public static final int enterAlways = 2131689493;

    public static final int enterAlwaysCollapsed = 2131689494;

    public static final int exitUntilCollapsed = 2131689495;

    public static final int expand_activities_button = 2131689549;

    public static final int expanded_menu = 2131689568;

    /**
     * A different id from expressionText: this one is 2131689633 and set in the static
     * initializer, while expressionText is the inline constant 2131689619.
     */
    public static final int exprText;

    public static final int expressionLabel = 2131689618;

    public static final int expressionLayout = 2131689661;

    public static final int expressionText = 2131689619;

    /**
     * The feedback fields run from feedback_status at 2131689611 to feedbackButtons4 at
     * 2131689628; the two button ids sit at 2131689624 and 2131689628, with the error ids
     * 2131689625 through 2131689627 between them.
     */
    public static final int feedbackButtons2 = 2131689624;

    public static final int feedbackButtons4 = 2131689628;

    public static final int feedbackErrorReason = 2131689627;

    public static final int feedbackErrorText = 2131689626;

    public static final int feedbackStatusText = 2131689612;

    public static final int feedbackSuccessText = 2131689623;

    public static final int feedback_error = 2131689625;

    public static final int feedback_form = 2131689613;

    public static final int feedback_status = 2131689611;

    public static final int feedback_success = 2131689622;

    public static final int fill = 2131689518;

    public static final int fill_horizontal = 2131689519;

    public static final int fill_vertical = 2131689506;

    public static final int fixed = 2131689543;

    public static final int functionLayout = 2131689662;

    public static final int functionTestLayout = 2131689666;

    public static final int home = 2131689476;

    public static final int homeAsUp = 2131689487;

    public static final int icon = 2131689553;

    public static final int ifRoom = 2131689534;

    public static final int image = 2131689550;

    public static final int infix = 2131689520;

    public static final int infixlinebreakstyle = 2131689526;

    public static final int info = 2131689687;

    public static final int inputLayout;

    public static final int item_touch_helper_previous_elevation = 2131689477;

    public static final int kbd_math;

    public static final int keyboardDrawer = 2131689637;

    public static final int keyboardLayout = 2131689636;

    /**
     * keyboardSwitch09, keyboardSwitchAz and keyboardSwitchAo hold 2131689650, 2131689651 and
     * 2131689652, just above keyboardSwitchView's static value 2131689649; Ao is declared before
     * Az but has the higher value.
     */
    public static final int keyboardSwitch09 = 2131689650;

    public static final int keyboardSwitchAo = 2131689652;

    public static final int keyboardSwitchAz = 2131689651;

    public static final int keyboardSwitchView;

    public static final int laterButton = 2131689694;

    public static final int left = 2131689507;

    public static final int left_drawer;

    /**
     * libArgName (2131689664), libArgValue (2131689665), libArguments (2131689667) and this field
     * (2131689668) are split by functionTestLayout at 2131689666.
     */
    public static final int libArgLayout = 2131689668;

    public static final int libArgName = 2131689664;

    public static final int libArgValue = 2131689665;

    public static final int libArguments = 2131689667;

    public static final int libDescription = 2131689658;

    public static final int libExpand = 2131689656;

    public static final int libExpanded = 2131689657;

    public static final int libExpression = 2131689659;

    /**
     * libName through libExpression take 2131689654 to 2131689659 in the order name, subscript,
     * expand, expanded, description, expression, which is not their declaration order.
     */
    public static final int libName = 2131689654;

    public static final int libParameters = 2131689663;

    public static final int libSubscript = 2131689655;

    public static final int libraryLayout = 2131689671;

    public static final int libraryPager = 2131689673;

    public static final int line1 = 2131689681;

    public static final int line3 = 2131689685;

    public static final int listMode = 2131689483;

    public static final int list_item = 2131689552;

    /**
     * Static-initializer value 2131689675, between add (2131689674) and action0 (2131689676).
     */
    public static final int mathView;

    public static final int media_actions = 2131689679;

    /**
     * menuActions (2131689697) and menuSend (2131689706) are inline constants, while the eight
     * menu ids between them, 2131689698 through 2131689705, are set in the static initializer; of
     * these ten, only menuActions and menuSend can be case labels.
     */
    public static final int menuActions = 2131689697;

    public static final int menuFeedback;

    public static final int menuHelp;

    public static final int menuLibrary;

    public static final int menuLoad;

    public static final int menuNoAds;

    public static final int menuRate;

    public static final int menuSave;

    public static final int menuSend = 2131689706;

    public static final int menuSettings;

    public static final int middle = 2131689529;

    public static final int mini = 2131689527;

    public static final int multiply = 2131689511;

    public static final int navigation_header_container = 2131689605;

    public static final int never = 2131689535;

    public static final int neverButton = 2131689693;

    public static final int none = 2131689488;

    public static final int normal = 2131689484;

    public static final int okButton = 2131689695;

    public static final int parallax = 2131689499;

    public static final int parentPanel = 2131689557;

    public static final int pin = 2131689500;

    public static final int postfix = 2131689521;

    public static final int prefix = 2131689522;

    /**
     * 2131689690, set in the static initializer, one below the inline rate_app (2131689691).
     */
    public static final int progressView;

    public static final int progress_circular = 2131689478;

    public static final int progress_horizontal = 2131689479;

    public static final int radio = 2131689571;

    public static final int rateButtons = 2131689692;

    public static final int rate_app = 2131689691;

    public static final int replyLabel = 2131689616;

    public static final int reportLayout = 2131689696;

    public static final int right = 2131689508;

    public static final int screen = 2131689512;

    public static final int screenshotImage = 2131689621;

    public static final int screenshotLabel = 2131689620;

    public static final int scroll = 2131689496;

    public static final int scrollIndicatorDown = 2131689565;

    public static final int scrollIndicatorUp = 2131689562;

    public static final int scrollView = 2131689563;

    public static final int scrollable = 2131689544;

    public static final int search_badge = 2131689581;

    public static final int search_bar = 2131689580;

    public static final int search_button = 2131689582;

    public static final int search_close_btn = 2131689587;

    public static final int search_edit_frame = 2131689583;

    public static final int search_go_btn = 2131689589;

    public static final int search_mag_icon = 2131689584;

    public static final int search_plate = 2131689585;

    public static final int search_src_text = 2131689586;

    public static final int search_voice_btn = 2131689590;

    public static final int select_dialog_listview = 2131689591;

    public static final int shortcut = 2131689570;

    public static final int showCustom = 2131689489;

    public static final int showHome = 2131689490;

    public static final int showTitle = 2131689491;

    public static final int snackbar_action = 2131689604;

    public static final int snackbar_text = 2131689603;

    public static final int snap = 2131689497;

    public static final int spacer = 2131689556;

    public static final int split_action_bar = 2131689480;

    public static final int src_atop = 2131689513;

    public static final int src_in = 2131689514;

    public static final int src_over = 2131689515;

    public static final int start = 2131689509;

    public static final int status_bar_latest_event_content = 2131689678;

    public static final int submit_area = 2131689588;

    public static final int tabLayout = 2131689672;

    public static final int tabMode = 2131689485;

    public static final int text = 2131689686;

    public static final int text2 = 2131689684;

    public static final int textSpacerNoButtons = 2131689564;

    public static final int time = 2131689682;

    public static final int title = 2131689554;

    public static final int title_template = 2131689559;

    public static final int titles = 2131689669;

    public static final int toolbar_container = 2131689599;

    public static final int top = 2131689510;

    public static final int topPanel = 2131689558;

    public static final int touch_outside = 2131689601;

    public static final int up = 2131689481;

    public static final int useLogo = 2131689492;

    public static final int view_offset_helper = 2131689482;

    public static final int warning = 2131689689;

    public static final int withText = 2131689536;

    /**
     * workspace1 through workspace9 are consecutive, 2131689640 to 2131689648, so workspace1 + 4
     * equals workspace5 (2131689644); any arithmetic over these ids depends on that run staying
     * unbroken.
     */
    public static final int workspace1 = 2131689640;

    public static final int workspace2 = 2131689641;

    public static final int workspace3 = 2131689642;

    public static final int workspace4 = 2131689643;

    public static final int workspace5 = 2131689644;

    public static final int workspace6 = 2131689645;

    public static final int workspace7 = 2131689646;

    public static final int workspace8 = 2131689647;

    public static final int workspace9 = 2131689648;

    /**
     * Set to 2131689639 in the static initializer, directly below workspace1's 2131689640.
     */
    public static final int workspaceSwitchView;

    public static final int wrap_content = 2131689498;

    /**
     * Runs once at class initialization. Java requires each of the twenty-two blank finals to be
     * assigned exactly once here, so a deleted or repeated line fails to compile instead of
     * leaving a zero or a second value.
     */
    static
    {
        app_toolbar = 2131689598;
        buttonDelete = 2131689634;
        buttonError = 2131689610;
        calcLayout = 2131689629;
        drawerView = 2131689638;
        drawer_layout = 2131689630;
        exprText = 2131689633;
        inputLayout = 2131689632;
        kbd_math = 2131689635;
        keyboardSwitchView = 2131689649;
        left_drawer = 2131689631;
        mathView = 2131689675;
        // The menu ids are assigned here in name order, but their values run menuNoAds 2131689698,
        // menuHelp 2131689699, menuLibrary 2131689700, menuLoad 2131689701, menuSave 2131689702,
        // menuFeedback 2131689703, menuRate 2131689704, menuSettings 2131689705.
        menuFeedback = 2131689703;
        menuHelp = 2131689699;
        menuLibrary = 2131689700;
        menuLoad = 2131689701;
        menuNoAds = 2131689698;
        menuRate = 2131689704;
        menuSave = 2131689702;
        menuSettings = 2131689705;
        progressView = 2131689690;
        workspaceSwitchView = 2131689639;
    }
}

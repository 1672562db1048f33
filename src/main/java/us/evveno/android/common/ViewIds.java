/*
 * Holds static final int constants written in hexadecimal, each a compile-time constant that the
 * Java compiler copies into every class reading it, so a changed value only takes effect after
 * those classes are recompiled. Every value shares the leading digits 0x7F0F00 and differs only in
 * its last two hex digits, from 0x7F0F0000 for action_bar_activity_content up to 0x7F0F00EA for
 * menuSend. Fields are listed by name, mostly alphabetically, so a value's position says nothing
 * about its size. As constants they can label switch cases, where two names holding one value
 * could not both appear.
 */
package us.evveno.android.common;

/**
 * No constructor is declared, so the default public one applies; final prevents subclassing and
 * instances would hold no state.
 */
public final class ViewIds {
    /**
     * action (0x7F0F00C6) and action0 (0x7F0F00CC) are unrelated values despite the shared stem,
     * as are text and text2, line1 and line3, and title and titles further down.
     */
    public static final int action = 0x7F0F00C6;
    public static final int action0 = 0x7F0F00CC;
    public static final int action_bar = 0x7F0F0069;
    public static final int action_bar_activity_content = 0x7F0F0000;
    public static final int action_bar_container = 0x7F0F0068;
    public static final int action_bar_root = 0x7F0F0064;
    public static final int action_bar_spinner = 0x7F0F0001;
    public static final int action_bar_subtitle = 0x7F0F004A;
    public static final int action_bar_title = 0x7F0F0049;
    public static final int action_context_bar = 0x7F0F006A;
    public static final int action_divider = 0x7F0F00D0;
    public static final int action_menu_divider = 0x7F0F0002;
    public static final int action_menu_presenter = 0x7F0F0003;
    public static final int action_mode_bar = 0x7F0F0066;
    public static final int action_mode_bar_stub = 0x7F0F0065;
    public static final int action_mode_close_button = 0x7F0F004B;
    public static final int activity_chooser_view_content = 0x7F0F004C;
    /**
     * adBanner is 0x7F0F0078 while adView and adContainer sit together at 0x7F0F007C and
     * 0x7F0F007D.
     */
    public static final int adBanner = 0x7F0F0078;
    public static final int adContainer = 0x7F0F007D;
    public static final int adView = 0x7F0F007C;
    public static final int add = 0x7F0F00CA;
    public static final int after = 0x7F0F0033;
    public static final int alertTitle = 0x7F0F0058;
    /**
     * always, collapseActionView, ifRoom, never and withText hold 0x7F0F003C to 0x7F0F0040 in a
     * run of five; never here is not neverButton, which is 0x7F0F00DD.
     */
    public static final int always = 0x7F0F003C;
    public static final int app_toolbar = 0x7F0F007E;
    public static final int beginning = 0x7F0F0038;
    /**
     * before (0x7F0F0034) follows beginning (0x7F0F0038) in the list, so the listing is not
     * strictly alphabetical; find a constant by its name rather than by position.
     */
    public static final int before = 0x7F0F0034;
    public static final int bottom = 0x7F0F001D;
    /**
     * buttonDelete at 0x7F0F00A2 and buttonError at 0x7F0F008A share a prefix but lie in different
     * value ranges.
     */
    public static final int buttonDelete = 0x7F0F00A2;
    public static final int buttonError = 0x7F0F008A;
    public static final int buttonPanel = 0x7F0F0053;
    public static final int cancel_action = 0x7F0F00CD;
    public static final int center = 0x7F0F001E;
    public static final int center_horizontal = 0x7F0F001F;
    public static final int center_vertical = 0x7F0F0020;
    public static final int checkbox = 0x7F0F0061;
    public static final int chronometer = 0x7F0F00D3;
    public static final int clip_horizontal = 0x7F0F002C;
    public static final int clip_vertical = 0x7F0F002D;
    public static final int collapseActionView = 0x7F0F003D;
    /**
     * commentsEdit is 0x7F0F008F, one above commentsLabel at 0x7F0F008E, so the list order here
     * runs opposite to the value order.
     */
    public static final int commentsEdit = 0x7F0F008F;
    public static final int commentsLabel = 0x7F0F008E;
    public static final int constantLayout = 0x7F0F00B5;
    public static final int contentPanel = 0x7F0F0059;
    public static final int copy_toolbar = 0x7F0F0080;
    public static final int custom = 0x7F0F005F;
    public static final int customPanel = 0x7F0F005E;
    public static final int decor_content_parent = 0x7F0F0067;
    public static final int default_activity_button = 0x7F0F004F;
    public static final int design_bottom_sheet = 0x7F0F0082;
    public static final int design_menu_item_action_area = 0x7F0F0089;
    public static final int design_menu_item_action_area_stub = 0x7F0F0088;
    public static final int design_menu_item_text = 0x7F0F0087;
    public static final int design_navigation_view = 0x7F0F0086;
    public static final int details = 0x7F0F00BC;
    public static final int disableHome = 0x7F0F000E;
    public static final int drawerView = 0x7F0F00A6;
    public static final int duplicate = 0x7F0F0035;
    public static final int edit_query = 0x7F0F006B;
    public static final int emailEdit = 0x7F0F0091;
    public static final int end = 0x7F0F0021;
    public static final int end_padder = 0x7F0F00D8;
    public static final int enterAlways = 0x7F0F0015;
    public static final int enterAlwaysCollapsed = 0x7F0F0016;
    public static final int exitUntilCollapsed = 0x7F0F0017;
    public static final int expand_activities_button = 0x7F0F004D;
    public static final int expanded_menu = 0x7F0F0060;
    /**
     * exprText (0x7F0F00A1), expressionText (0x7F0F0093), expressionLabel (0x7F0F0092) and
     * expressionLayout (0x7F0F00BD) are four distinct values; exprText and expressionText are easy
     * to confuse, and either compiles in place of the other.
     */
    public static final int exprText = 0x7F0F00A1;
    public static final int expressionLabel = 0x7F0F0092;
    public static final int expressionLayout = 0x7F0F00BD;
    public static final int expressionText = 0x7F0F0093;
    /**
     * The feedback ids run from buttonError at 0x7F0F008A through feedbackButtons4 at 0x7F0F009C
     * without a gap, mixing underscore names such as feedback_status (0x7F0F008B) with camelCase
     * names such as feedbackStatusText (0x7F0F008C), so a search for one spelling style misses the
     * rest.
     */
    public static final int feedbackButtons2 = 0x7F0F0098;
    public static final int feedbackButtons4 = 0x7F0F009C;
    public static final int feedbackErrorReason = 0x7F0F009B;
    public static final int feedbackErrorText = 0x7F0F009A;
    public static final int feedbackStatusText = 0x7F0F008C;
    public static final int feedbackSuccessText = 0x7F0F0097;
    public static final int feedback_error = 0x7F0F0099;
    public static final int feedback_form = 0x7F0F008D;
    public static final int feedback_status = 0x7F0F008B;
    public static final int feedback_success = 0x7F0F0096;
    public static final int fill = 0x7F0F002E;
    public static final int fill_horizontal = 0x7F0F002F;
    public static final int fill_vertical = 0x7F0F0022;
    public static final int fixed = 0x7F0F0047;
    public static final int functionLayout = 0x7F0F00BE;
    public static final int functionTestLayout = 0x7F0F00C2;
    /**
     * home (0x7F0F0004), homeAsUp (0x7F0F000F), disableHome (0x7F0F000E) and showHome (0x7F0F0012)
     * are four separate values.
     */
    public static final int home = 0x7F0F0004;
    public static final int homeAsUp = 0x7F0F000F;
    public static final int icon = 0x7F0F0051;
    public static final int ifRoom = 0x7F0F003E;
    public static final int image = 0x7F0F004E;
    public static final int infix = 0x7F0F0030;
    public static final int infixlinebreakstyle = 0x7F0F0036;
    public static final int info = 0x7F0F00D7;
    public static final int inputLayout = 0x7F0F00A0;
    public static final int item_touch_helper_previous_elevation = 0x7F0F0005;
    public static final int kbd_math = 0x7F0F00A3;
    public static final int keyboardDrawer = 0x7F0F00A5;
    public static final int keyboardLayout = 0x7F0F00A4;
    /**
     * keyboardSwitchView is 0x7F0F00B1 and keyboardSwitch09, keyboardSwitchAz and keyboardSwitchAo
     * follow at 0x7F0F00B2, 0x7F0F00B3 and 0x7F0F00B4, an order that differs from the list, where
     * Ao precedes Az.
     */
    public static final int keyboardSwitch09 = 0x7F0F00B2;
    public static final int keyboardSwitchAo = 0x7F0F00B4;
    public static final int keyboardSwitchAz = 0x7F0F00B3;
    public static final int keyboardSwitchView = 0x7F0F00B1;
    public static final int laterButton = 0x7F0F00DE;
    public static final int left = 0x7F0F0023;
    /**
     * The lib-prefixed ids span 0x7F0F00B6 to 0x7F0F00C4 but are interleaved with others: details
     * (0x7F0F00BC), expressionLayout, functionLayout and functionTestLayout sit between them, so
     * the prefix does not mark a contiguous block.
     */
    public static final int libArgLayout = 0x7F0F00C4;
    public static final int libArgName = 0x7F0F00C0;
    public static final int libArgValue = 0x7F0F00C1;
    public static final int libArguments = 0x7F0F00C3;
    public static final int libDescription = 0x7F0F00BA;
    public static final int libExpand = 0x7F0F00B8;
    public static final int libExpanded = 0x7F0F00B9;
    public static final int libExpression = 0x7F0F00BB;
    public static final int libName = 0x7F0F00B6;
    public static final int libParameters = 0x7F0F00BF;
    public static final int libSubscript = 0x7F0F00B7;
    public static final int libraryLayout = 0x7F0F00C7;
    public static final int libraryPager = 0x7F0F00C9;
    /**
     * line1 is 0x7F0F00D1 and line3 is 0x7F0F00D5; the values between belong to time, chronometer
     * and text2, so the numeric suffixes do not step with the values.
     */
    public static final int line1 = 0x7F0F00D1;
    public static final int line3 = 0x7F0F00D5;
    public static final int listMode = 0x7F0F000B;
    public static final int list_item = 0x7F0F0050;
    public static final int mathView = 0x7F0F00CB;
    public static final int media_actions = 0x7F0F00CF;
    /**
     * The menu ids sit from 0x7F0F00E1 to 0x7F0F00EA, with menuSend the highest value of the
     * class; their value order (Actions, Help, Load, Save, Feedback, Rate, Settings, Send) differs
     * from the alphabetical listing.
     */
    public static final int menuActions = 0x7F0F00E1;
    public static final int menuFeedback = 0x7F0F00E7;
    public static final int menuHelp = 0x7F0F00E3;
    public static final int menuLoad = 0x7F0F00E5;
    public static final int menuRate = 0x7F0F00E8;
    public static final int menuSave = 0x7F0F00E6;
    public static final int menuSend = 0x7F0F00EA;
    public static final int menuSettings = 0x7F0F00E9;
    public static final int middle = 0x7F0F0039;
    public static final int mini = 0x7F0F0037;
    public static final int multiply = 0x7F0F0027;
    public static final int navigation_header_container = 0x7F0F0085;
    public static final int never = 0x7F0F003F;
    /**
     * neverButton, laterButton and okButton hold 0x7F0F00DD, 0x7F0F00DE and 0x7F0F00DF, just after
     * rateButtons at 0x7F0F00DC and rate_app at 0x7F0F00DB.
     */
    public static final int neverButton = 0x7F0F00DD;
    public static final int none = 0x7F0F0010;
    public static final int normal = 0x7F0F000C;
    public static final int okButton = 0x7F0F00DF;
    public static final int parallax = 0x7F0F001B;
    public static final int parentPanel = 0x7F0F0055;
    public static final int pin = 0x7F0F001C;
    public static final int postfix = 0x7F0F0031;
    public static final int prefix = 0x7F0F0032;
    public static final int progressView = 0x7F0F00DA;
    public static final int progress_circular = 0x7F0F0006;
    public static final int progress_horizontal = 0x7F0F0007;
    public static final int radio = 0x7F0F0063;
    public static final int rateButtons = 0x7F0F00DC;
    public static final int rate_app = 0x7F0F00DB;
    public static final int replyLabel = 0x7F0F0090;
    public static final int reportLayout = 0x7F0F00E0;
    public static final int right = 0x7F0F0024;
    public static final int screen = 0x7F0F0028;
    public static final int screenshotImage = 0x7F0F0095;
    public static final int screenshotLabel = 0x7F0F0094;
    public static final int scroll = 0x7F0F0018;
    public static final int scrollIndicatorDown = 0x7F0F005D;
    public static final int scrollIndicatorUp = 0x7F0F005A;
    public static final int scrollView = 0x7F0F005B;
    public static final int scrollable = 0x7F0F0048;
    /**
     * The search_ ids run from search_bar at 0x7F0F006C to search_voice_btn at 0x7F0F0076, with
     * submit_area (0x7F0F0074) inside that range under a different name.
     */
    public static final int search_badge = 0x7F0F006D;
    public static final int search_bar = 0x7F0F006C;
    public static final int search_button = 0x7F0F006E;
    public static final int search_close_btn = 0x7F0F0073;
    public static final int search_edit_frame = 0x7F0F006F;
    public static final int search_go_btn = 0x7F0F0075;
    public static final int search_mag_icon = 0x7F0F0070;
    public static final int search_plate = 0x7F0F0071;
    public static final int search_src_text = 0x7F0F0072;
    public static final int search_voice_btn = 0x7F0F0076;
    public static final int select_dialog_listview = 0x7F0F0077;
    public static final int shortcut = 0x7F0F0062;
    public static final int showCustom = 0x7F0F0011;
    public static final int showHome = 0x7F0F0012;
    public static final int showTitle = 0x7F0F0013;
    /**
     * snackbar_text (0x7F0F0083) comes one before snackbar_action (0x7F0F0084), the reverse of
     * their list order.
     */
    public static final int snackbar_action = 0x7F0F0084;
    public static final int snackbar_text = 0x7F0F0083;
    public static final int snap = 0x7F0F0019;
    public static final int spacer = 0x7F0F0054;
    public static final int split_action_bar = 0x7F0F0008;
    public static final int src_atop = 0x7F0F0029;
    public static final int src_in = 0x7F0F002A;
    public static final int src_over = 0x7F0F002B;
    public static final int start = 0x7F0F0025;
    public static final int status_bar_latest_event_content = 0x7F0F00CE;
    public static final int submit_area = 0x7F0F0074;
    public static final int tabLayout = 0x7F0F00C8;
    public static final int tabMode = 0x7F0F000D;
    public static final int text = 0x7F0F00D6;
    public static final int text2 = 0x7F0F00D4;
    public static final int textSpacerNoButtons = 0x7F0F005C;
    public static final int time = 0x7F0F00D2;
    public static final int title = 0x7F0F0052;
    public static final int title_template = 0x7F0F0057;
    public static final int titles = 0x7F0F00C5;
    public static final int toolbar_container = 0x7F0F007F;
    public static final int top = 0x7F0F0026;
    public static final int topPanel = 0x7F0F0056;
    public static final int touch_outside = 0x7F0F0081;
    public static final int up = 0x7F0F0009;
    public static final int useLogo = 0x7F0F0014;
    public static final int view_offset_helper = 0x7F0F000A;
    public static final int warning = 0x7F0F00D9;
    public static final int withText = 0x7F0F0040;
    /**
     * workspace1 through workspace9 hold 0x7F0F00A8 to 0x7F0F00B0 with no gap, so workspace1 + 4
     * equals workspace5; such arithmetic holds only while all nine stay consecutive and in this
     * order.
     */
    public static final int workspace1 = 0x7F0F00A8;
    public static final int workspace2 = 0x7F0F00A9;
    public static final int workspace3 = 0x7F0F00AA;
    public static final int workspace4 = 0x7F0F00AB;
    public static final int workspace5 = 0x7F0F00AC;
    public static final int workspace6 = 0x7F0F00AD;
    public static final int workspace7 = 0x7F0F00AE;
    public static final int workspace8 = 0x7F0F00AF;
    public static final int workspace9 = 0x7F0F00B0;
    /**
     * workspaceSwitchView at 0x7F0F00A7 sits directly below workspace1 in value, but it is listed
     * after workspace9.
     */
    public static final int workspaceSwitchView = 0x7F0F00A7;
    /**
     * wrap_content ends the list yet holds 0x7F0F001A, near the low end, which again shows that
     * list position carries no numeric meaning.
     */
    public static final int wrap_content = 0x7F0F001A;
}

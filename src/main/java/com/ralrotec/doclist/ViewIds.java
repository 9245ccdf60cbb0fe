/*
 * Maps plain names to integer view ids used by findViewById in inflated layouts. DocListAdapter
 * uses six of them: tvSectionName in section rows, and tvMainText, tvSubText, tvStartText, tvIcon
 * and lineSeparator in item rows. Each value must equal the id the packaged layouts give the view
 * of that name, since findViewById returns null for an id that isn't under the row. A null holder
 * field then makes the adapter's first colour call throw NullPointerException.
 */
package com.ralrotec.doclist;

/**
 * A final class whose members are all static final ints set from literals. As compile-time
 * constants they are inlined into every class that reads them, so changing a value here also means
 * rebuilding those classes.
 */
public final class ViewIds{

	/**
	 * Entries are sorted by name and their values rise along that order with gaps. A new entry
	 * must take the id the resources assign, not the next free number.
	 */
	public static final int action0 = 2131296727;
	public static final int action_bar = 2131296728;
	public static final int action_bar_activity_content = 2131296729;
	public static final int action_bar_container = 2131296730;
	public static final int action_bar_root = 2131296731;
	public static final int action_bar_spinner = 2131296732;
	public static final int action_bar_subtitle = 2131296733;
	public static final int action_bar_title = 2131296734;
	public static final int action_container = 2131296735;
	public static final int action_context_bar = 2131296736;
	public static final int action_divider = 2131296737;
	public static final int action_image = 2131296738;
	public static final int action_menu_divider = 2131296739;
	public static final int action_menu_presenter = 2131296740;
	public static final int action_mode_bar = 2131296741;
	public static final int action_mode_bar_stub = 2131296742;
	public static final int action_mode_close_button = 2131296743;
	public static final int action_text = 2131296744;
	public static final int actions = 2131296745;
	public static final int activity_chooser_view_content = 2131296746;
	public static final int add = 2131296747;
	public static final int alertTitle = 2131296748;
	public static final int async = 2131296752;
	public static final int auto = 2131296753;
	public static final int blocking = 2131296757;
	public static final int bottom = 2131296758;
	public static final int bottomLine = 2131296759;
	public static final int bottomLineActivityNode = 2131296760;
	public static final int btnBack = 2131296766;
	public static final int btnClose = 2131296767;
	public static final int btnCloseNode = 2131296768;
	public static final int btnNodeBack = 2131296777;
	public static final int btnNodeInsert = 2131296778;
	public static final int buttonPanel = 2131296784;
	public static final int cancel_action = 2131296785;
	public static final int center = 2131296786;
	public static final int checkbox = 2131296790;
	public static final int chronometer = 2131296791;
	public static final int container = 2131296796;
	public static final int contentPanel = 2131296797;
	public static final int contentView = 2131296798;
	public static final int coordinator = 2131296800;
	public static final int custom = 2131296801;
	public static final int customPanel = 2131296802;
	public static final int decor_content_parent = 2131296804;
	public static final int default_activity_button = 2131296805;
	public static final int design_bottom_sheet = 2131296807;
	public static final int design_menu_item_action_area = 2131296808;
	public static final int design_menu_item_action_area_stub = 2131296809;
	public static final int design_menu_item_text = 2131296810;
	public static final int design_navigation_view = 2131296811;
	public static final int edit_query = 2131296815;
	public static final int end = 2131296816;
	public static final int end_padder = 2131296817;
	public static final int expand_activities_button = 2131296826;
	public static final int expanded_menu = 2131296827;
	public static final int fill = 2131296828;
	public static final int fixed = 2131296831;
	public static final int forever = 2131296833;
	public static final int ghost_view = 2131296834;

	public static final int gone = 2131296835;
	public static final int historyIcon = 2131296856;
	public static final int historyQueue = 2131296857;
	public static final int historyQueueLayout = 2131296858;
	public static final int home = 2131296859;
	public static final int icon = 2131296862;
	public static final int icon_group = 2131296863;
	public static final int image = 2131296869;
	public static final int info = 2131296872;
	public static final int invisible = 2131296873;
	public static final int italic = 2131296874;
	public static final int item_touch_helper_previous_elevation = 2131296875;
	public static final int largeLabel = 2131296925;
	public static final int left = 2131296948;
	public static final int line1 = 2131296949;
	public static final int line3 = 2131296950;
	/**
	 * Looked up in item rows and treated as a plain View. The adapter colours its background by
	 * theme and hides it with INVISIBLE when a section row follows; INVISIBLE keeps its space, so
	 * the row height doesn't change.
	 */
	public static final int lineSeparator = 2131296951;
	public static final int listMode = 2131296952;
	public static final int listView = 2131296953;
	public static final int list_item = 2131296954;
	public static final int masked = 2131296957;
	public static final int media_actions = 2131296958;
	public static final int message = 2131296980;
	public static final int mini = 2131296982;
	public static final int multiply = 2131296983;
	public static final int navigation_header_container = 2131296984;
	public static final int nodeContentView = 2131296987;
	public static final int none = 2131296988;
	public static final int normal = 2131296989;
	public static final int notification_background = 2131297033;
	public static final int notification_main_column = 2131297034;
	public static final int notification_main_column_container = 2131297035;
	public static final int packed = 2131297047;
	public static final int parallax = 2131297048;
	public static final int parent = 2131297049;
	public static final int parentPanel = 2131297050;
	public static final int parent_matrix = 2131297051;
	public static final int percent = 2131297052;
	public static final int pin = 2131297053;
	public static final int progress_circular = 2131297054;
	public static final int progress_horizontal = 2131297055;
	public static final int radio = 2131297056;
	public static final int right = 2131297057;
	public static final int right_icon = 2131297058;
	public static final int right_side = 2131297059;
	public static final int save_image_matrix = 2131297060;
	public static final int save_non_transition_alpha = 2131297061;
	public static final int save_scale_type = 2131297062;
	public static final int screen = 2131297063;
	public static final int scrollIndicatorDown = 2131297065;
	public static final int scrollIndicatorUp = 2131297066;
	public static final int scrollView = 2131297067;
	public static final int scrollable = 2131297068;
	public static final int search_badge = 2131297069;
	public static final int search_bar = 2131297070;
	public static final int search_button = 2131297071;
	public static final int search_close_btn = 2131297072;
	public static final int search_edit_frame = 2131297073;
	public static final int search_go_btn = 2131297074;
	public static final int search_mag_icon = 2131297075;
	public static final int search_plate = 2131297076;
	public static final int search_src_text = 2131297077;
	public static final int search_voice_btn = 2131297078;
	public static final int sectionBG = 2131297096;
	public static final int sectionView = 2131297097;
	public static final int select_dialog_listview = 2131297098;
	public static final int shortcut = 2131297101;
	public static final int smallLabel = 2131297105;
	public static final int snackbar_action = 2131297106;
	public static final int snackbar_text = 2131297107;
	public static final int spacer = 2131297109;
	public static final int split_action_bar = 2131297110;
	public static final int spread = 2131297111;
	public static final int spread_inside = 2131297112;
	public static final int src_atop = 2131297113;
	public static final int src_in = 2131297114;
	public static final int src_over = 2131297115;
	public static final int start = 2131297117;
	public static final int status_bar_latest_event_content = 2131297118;
	public static final int submenuarrow = 2131297119;
	public static final int submit_area = 2131297120;
	public static final int tabMode = 2131297121;
	public static final int tabs = 2131297123;
	public static final int tag_transition_group = 2131297124;
	public static final int text = 2131297125;
	public static final int text2 = 2131297126;
	public static final int textSpacerNoButtons = 2131297130;
	public static final int textSpacerNoTitle = 2131297131;
	public static final int text_input_password_toggle = 2131297138;
	public static final int textinput_counter = 2131297141;
	public static final int textinput_error = 2131297142;
	public static final int time = 2131297145;
	public static final int title = 2131297146;
	public static final int titleDividerNoCustom = 2131297147;
	public static final int title_template = 2131297148;
	public static final int top = 2131297149;
	public static final int topLine = 2131297150;
	public static final int topLineActivityNode = 2131297151;
	public static final int topPanel = 2131297152;
	public static final int touch_outside = 2131297154;
	public static final int transition_current_scene = 2131297155;
	public static final int transition_layout_save = 2131297156;
	public static final int transition_position = 2131297157;
	public static final int transition_scene_layoutid_cache = 2131297158;
	public static final int transition_transform = 2131297159;
	/**
	 * Item-row TextView that shows the icon character chosen from the node's type and its DEL,
	 * EDIT or EXEC keys. For Leaf nodes it also carries the click listener that calls
	 * showNodeDetail.
	 */
	public static final int tvIcon = 2131297164;
	public static final int tvIconAction = 2131297165;
	public static final int tvItemName = 2131297167;
	/**
	 * Item-row title view; on every bind it gets the translated main title and the theme's text
	 * colour.
	 */
	public static final int tvMainText = 2131297168;
	public static final int tvNodeTitle = 2131297169;
	public static final int tvPRO = 2131297170;
	/**
	 * The only view the adapter looks up in section rows. It takes both the theme's background and
	 * text colours and the translated section name.
	 */
	public static final int tvSectionName = 2131297171;
	/**
	 * Item-row view for the one-character badge SYMBOLS[getIndex() % 36], coloured with a
	 * start-text colour that depends on the theme.
	 */
	public static final int tvStartText = 2131297172;
	/**
	 * Item-row subtitle view; it is set GONE when the subtitle is empty, and otherwise filled with
	 * the translated subtitle and made visible.
	 */
	public static final int tvSubText = 2131297173;
	public static final int tvTitle = 2131297174;
	public static final int uniform = 2131297226;
	public static final int up = 2131297227;
	public static final int view_offset_helper = 2131297237;
	public static final int visible = 2131297238;
	public static final int wrap = 2131297240;
	public static final int wrap_content = 2131297241;

}

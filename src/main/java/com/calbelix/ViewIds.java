/*
 * Maps names of views and related options to integer identifiers, each a public static final int
 * compile-time constant in a final class with nothing else in it. Values are written out
 * literally, rise with the ASCII order of the names from 2131296727 to 2131297241, and skip
 * numbers in places. None of them equals any value in LayoutIds, whose range starts higher at
 * 2131427328, so an int from one table never matches one from the other. Because javac inlines
 * these constants into callers, a changed value reaches only classes that are recompiled.
 */
package com.calbelix;

/**
 * Reading a field never triggers initialization of this class, and every field can be a switch
 * case label; two fields sharing a value would make such a switch fail to compile, and no two here
 * do, since the values strictly increase.
 */
public final class ViewIds {
    /**
     * action0 sorts before action_bar because the digit 0 precedes the underscore in ASCII, and
     * actions after action_text because the underscore precedes s; the whole table follows this
     * character ordering.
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
    /**
     * The values jump from 2131296748 at alertTitle to 2131296752 here, skipping three, one of
     * several gaps in the table.
     */
    public static final int async = 2131296752;
    public static final int auto = 2131296753;
    public static final int blocking = 2131296757;
    public static final int bottom = 2131296758;
    /**
     * The btn names take 2131296769 through 2131296781, with 2131296777 and 2131296778 skipped
     * between btnMenuArc and btnRight. btnMenu1 to btnMenu4 are consecutive, 2131296772 to
     * 2131296775, but the direction buttons are not evenly spaced.
     */
    public static final int btnDown = 2131296769;
    public static final int btnDown_Extra = 2131296770;
    public static final int btnLeft = 2131296771;
    public static final int btnMenu1 = 2131296772;
    public static final int btnMenu2 = 2131296773;
    public static final int btnMenu3 = 2131296774;
    public static final int btnMenu4 = 2131296775;
    public static final int btnMenuArc = 2131296776;
    public static final int btnRight = 2131296779;
    public static final int btnUp = 2131296780;
    public static final int btnUp_Extra = 2131296781;
    public static final int buttonPanel = 2131296784;
    public static final int cancel_action = 2131296785;
    public static final int center = 2131296786;
    public static final int checkbox = 2131296790;
    public static final int chronometer = 2131296791;
    public static final int container = 2131296796;
    public static final int contentPanel = 2131296797;
    public static final int coordinator = 2131296800;
    public static final int custom = 2131296801;
    public static final int customPanel = 2131296802;
    public static final int dataBinding = 2131296803;
    public static final int decor_content_parent = 2131296804;
    public static final int default_activity_button = 2131296805;
    public static final int design_bottom_sheet = 2131296807;
    /**
     * Shares its name with LayoutIds.design_menu_item_action_area, value 2131427382, but not its
     * value, so the two must not be used in place of each other.
     */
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
    public static final int home = 2131296859;
    public static final int icon = 2131296862;
    public static final int icon_group = 2131296863;
    public static final int image = 2131296869;
    public static final int imgValue = 2131296871;
    public static final int info = 2131296872;
    public static final int invisible = 2131296873;
    public static final int italic = 2131296874;
    public static final int item_touch_helper_previous_elevation = 2131296875;
    /**
     * The key series holds 48 constants on the consecutive values 2131296876 to 2131296923: key1
     * to key46 plus key1BG and key2ND. Because the order is by character and not by number, key1
     * is 2131296876, key10 to key19 follow at 2131296877 to 2131296886, key1BG is 2131296887 and
     * key2 only comes at 2131296888. So keyN is not key1 plus N minus 1, and any array of these
     * ids has to be built from the names.
     */
    public static final int key1 = 2131296876;
    public static final int key10 = 2131296877;
    public static final int key11 = 2131296878;
    public static final int key12 = 2131296879;
    public static final int key13 = 2131296880;
    public static final int key14 = 2131296881;
    public static final int key15 = 2131296882;
    public static final int key16 = 2131296883;
    public static final int key17 = 2131296884;
    public static final int key18 = 2131296885;
    public static final int key19 = 2131296886;
    /**
     * key1BG lands between key19 and key2 because the letter B sorts after every digit.
     */
    public static final int key1BG = 2131296887;
    public static final int key2 = 2131296888;
    public static final int key20 = 2131296889;
    public static final int key21 = 2131296890;
    public static final int key22 = 2131296891;
    public static final int key23 = 2131296892;
    public static final int key24 = 2131296893;
    public static final int key25 = 2131296894;
    public static final int key26 = 2131296895;
    public static final int key27 = 2131296896;
    public static final int key28 = 2131296897;
    public static final int key29 = 2131296898;
    /**
     * key2ND likewise sits after key29, at 2131296899, which moves key3 to 2131296900.
     */
    public static final int key2ND = 2131296899;
    public static final int key3 = 2131296900;
    public static final int key30 = 2131296901;
    public static final int key31 = 2131296902;
    public static final int key32 = 2131296903;
    public static final int key33 = 2131296904;
    public static final int key34 = 2131296905;
    public static final int key35 = 2131296906;
    public static final int key36 = 2131296907;
    public static final int key37 = 2131296908;
    public static final int key38 = 2131296909;
    public static final int key39 = 2131296910;
    public static final int key4 = 2131296911;
    public static final int key40 = 2131296912;
    public static final int key41 = 2131296913;
    public static final int key42 = 2131296914;
    public static final int key43 = 2131296915;
    public static final int key44 = 2131296916;
    public static final int key45 = 2131296917;
    public static final int key46 = 2131296918;
    public static final int key5 = 2131296919;
    public static final int key6 = 2131296920;
    public static final int key7 = 2131296921;
    public static final int key8 = 2131296922;
    public static final int key9 = 2131296923;
    public static final int largeLabel = 2131296925;
    public static final int layoutCompactKB = 2131296928;
    public static final int layoutContent = 2131296929;
    public static final int layoutContentMenu = 2131296930;
    public static final int layoutItem1 = 2131296933;
    public static final int layoutItem1Center = 2131296934;
    public static final int layoutKey = 2131296935;
    public static final int layoutLeftTop = 2131296936;
    public static final int layoutMenu = 2131296937;
    public static final int layoutMenuMid = 2131296938;
    /**
     * layoutRow1 to layoutRow9 have single-digit suffixes, so number order and name order agree
     * and the values run 2131296939 to 2131296947 without a gap. A name such as layoutRow10 would
     * sort between layoutRow1 and layoutRow2 under the same ordering.
     */
    public static final int layoutRow1 = 2131296939;
    public static final int layoutRow2 = 2131296940;
    public static final int layoutRow3 = 2131296941;
    public static final int layoutRow4 = 2131296942;
    public static final int layoutRow5 = 2131296943;
    public static final int layoutRow6 = 2131296944;
    public static final int layoutRow7 = 2131296945;
    public static final int layoutRow8 = 2131296946;
    public static final int layoutRow9 = 2131296947;
    public static final int left = 2131296948;
    public static final int line1 = 2131296949;
    public static final int line3 = 2131296950;
    public static final int listMode = 2131296952;
    public static final int list_item = 2131296954;
    public static final int masked = 2131296957;
    public static final int media_actions = 2131296958;
    public static final int message = 2131296980;
    public static final int mini = 2131296982;
    public static final int multiply = 2131296983;
    public static final int navigation_header_container = 2131296984;
    public static final int noShift = 2131296986;
    public static final int none = 2131296988;
    public static final int normal = 2131296989;
    /**
     * The value jumps here from 2131296989 at normal to 2131297033, skipping 43 numbers, the
     * widest gap in the table.
     */
    public static final int notification_background = 2131297033;
    public static final int notification_main_column = 2131297034;
    public static final int notification_main_column_container = 2131297035;
    public static final int onAttachStateChangeListener = 2131297045;
    public static final int onDateChanged = 2131297046;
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
    public static final int select_dialog_listview = 2131297098;
    public static final int shift = 2131297100;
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
    public static final int tag_transition_group = 2131297124;
    public static final int text = 2131297125;
    public static final int text2 = 2131297126;
    public static final int textSpacerNoButtons = 2131297130;
    public static final int textSpacerNoTitle = 2131297131;
    public static final int textWatcher = 2131297137;
    public static final int text_input_password_toggle = 2131297138;
    public static final int textinput_counter = 2131297141;
    public static final int textinput_error = 2131297142;
    public static final int time = 2131297145;
    public static final int title = 2131297146;
    public static final int titleDividerNoCustom = 2131297147;
    public static final int title_template = 2131297148;
    public static final int top = 2131297149;
    public static final int topPanel = 2131297152;
    public static final int touch_outside = 2131297154;
    public static final int transition_current_scene = 2131297155;
    public static final int transition_layout_save = 2131297156;
    public static final int transition_position = 2131297157;
    public static final int transition_scene_layoutid_cache = 2131297158;
    public static final int transition_transform = 2131297159;
    /**
     * The txtCenter series holds 40 constants on the consecutive values 2131297180 to 2131297219,
     * ordered by character: txtCenter1, then txtCenter10 to txtCenter19, then txtCenter2, and so
     * on. The suffixes present are 1 to 4 and 6 to 41, so txtCenter6 directly follows txtCenter41
     * at 2131297216. Code that looks one up by its suffix has to go through the names listed here.
     */
    public static final int txtCenter1 = 2131297180;
    public static final int txtCenter10 = 2131297181;
    public static final int txtCenter11 = 2131297182;
    public static final int txtCenter12 = 2131297183;
    public static final int txtCenter13 = 2131297184;
    public static final int txtCenter14 = 2131297185;
    public static final int txtCenter15 = 2131297186;
    public static final int txtCenter16 = 2131297187;
    public static final int txtCenter17 = 2131297188;
    public static final int txtCenter18 = 2131297189;
    public static final int txtCenter19 = 2131297190;
    public static final int txtCenter2 = 2131297191;
    public static final int txtCenter20 = 2131297192;
    public static final int txtCenter21 = 2131297193;
    public static final int txtCenter22 = 2131297194;
    public static final int txtCenter23 = 2131297195;
    public static final int txtCenter24 = 2131297196;
    public static final int txtCenter25 = 2131297197;
    public static final int txtCenter26 = 2131297198;
    public static final int txtCenter27 = 2131297199;
    public static final int txtCenter28 = 2131297200;
    public static final int txtCenter29 = 2131297201;
    public static final int txtCenter3 = 2131297202;
    public static final int txtCenter30 = 2131297203;
    public static final int txtCenter31 = 2131297204;
    public static final int txtCenter32 = 2131297205;
    public static final int txtCenter33 = 2131297206;
    public static final int txtCenter34 = 2131297207;
    public static final int txtCenter35 = 2131297208;
    public static final int txtCenter36 = 2131297209;
    public static final int txtCenter37 = 2131297210;
    public static final int txtCenter38 = 2131297211;
    public static final int txtCenter39 = 2131297212;
    public static final int txtCenter4 = 2131297213;
    public static final int txtCenter40 = 2131297214;
    public static final int txtCenter41 = 2131297215;
    public static final int txtCenter6 = 2131297216;
    public static final int txtCenter7 = 2131297217;
    public static final int txtCenter8 = 2131297218;
    public static final int txtCenter9 = 2131297219;
    /**
     * txtCenterTop follows txtCenter9 because T sorts after every digit, taking 2131297220; the
     * txt names then run without gaps to txtValueShift at 2131297225.
     */
    public static final int txtCenterTop = 2131297220;
    public static final int txtLeftTop = 2131297221;
    public static final int txtLeftTop2 = 2131297222;
    public static final int txtTest = 2131297223;
    public static final int txtValue = 2131297224;
    public static final int txtValueShift = 2131297225;
    public static final int uniform = 2131297226;
    public static final int up = 2131297227;
    /**
     * 2131297228 to 2131297235 are skipped between up and viewPager, and 2131297239 between
     * visible and wrap, before the table ends at wrap_content.
     */
    public static final int viewPager = 2131297236;
    public static final int view_offset_helper = 2131297237;
    public static final int visible = 2131297238;
    public static final int wrap = 2131297240;
    public static final int wrap_content = 2131297241;
}

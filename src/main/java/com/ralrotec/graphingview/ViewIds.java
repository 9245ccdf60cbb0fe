/*
 * Gathers the resource ids that the graphing views pass to findViewById under one class, so those
 * views refer to ViewIds names rather than R.id directly. Each constant simply copies the matching
 * R.id field when the class is initialized, so no id number is written in this file. Removing an
 * id from the resources breaks compilation here before any lookup can fail at run time. A lookup
 * still returns null when the id exists but is not in the current view hierarchy, which
 * MainTableView tolerates and RegressionView mostly does not.
 */
package com.ralrotec.graphingview;

/**
 * Only static constants are declared, so callers read them as ViewIds.Name without an instance.
 */
public final class ViewIds {
    /**
     * Ids are read through this class's fields, not through R.id itself. Renaming an entry means
     * changing both the field name and every caller.
     */
    public static final int BGImage = R.id.BGImage;
    public static final int TopSeparator = R.id.TopSeparator;
    public static final int MidSeparator = R.id.MidSeparator;
    /**
     * The spelling follows the resource id exactly. Correcting it only here would break the R.id
     * reference.
     */
    public static final int ParentBottomHorizontalSeporator = R.id.ParentBottomHorizontalSeporator;
    public static final int LbFx = R.id.LbFx;
    public static final int LbInfo = R.id.LbInfo;
    public static final int ButFxBack = R.id.ButFxBack;
    public static final int ButFxNext = R.id.ButFxNext;

    /**
     * RegressionView binds the five label ids and the expand button id with no null checks, so a
     * layout using that view must define all of them.
     */
    public static final int ButRefresh = R.id.ButRefresh;
    public static final int ButReg1 = R.id.ButReg1;
    public static final int ButReg2 = R.id.ButReg2;
    public static final int ButReg3 = R.id.ButReg3;
    public static final int ButReg4 = R.id.ButReg4;
    public static final int ButReg5 = R.id.ButReg5;
    public static final int ButExpandCont = R.id.ButExpandCont;

    /**
     * RegressionView treats RegContainerView as the animated scroll container and InfoContainer as
     * the parent for setInfoView. MainTableView looks up GridView and MathView.
     */
    public static final int RegContainerView = R.id.RegContainerView;
    public static final int InfoContainer = R.id.InfoContainer;
    public static final int GridView = R.id.GridView;
    public static final int MathView = R.id.MathView;
    public static final int HeaderView = R.id.HeaderView;
    public static final int DisplayView = R.id.DisplayView;
    public static final int RenderView = R.id.RenderView;
    public static final int TxtInfo = R.id.TxtInfo;
    public static final int ButBackInfo = R.id.ButBackInfo;
    public static final int ButNextInfo = R.id.ButNextInfo;
    /**
     * CtrlContainer and the four uppercase button ids each have a counterpart ending in Ver
     * further down. The two sets are distinct ids, so both can exist in one hierarchy and be found
     * separately.
     */
    public static final int CtrlContainer = R.id.CtrlContainer;
    public static final int KeyLeft = R.id.KeyLeft;
    public static final int KeyUp = R.id.KeyUp;
    public static final int KeyDown = R.id.KeyDown;
    public static final int KeyRight = R.id.KeyRight;
    public static final int ButCALC = R.id.ButCALC;
    public static final int ButTRACE = R.id.ButTRACE;
    public static final int ButCLOSE = R.id.ButCLOSE;
    public static final int ButSHARE = R.id.ButSHARE;
    public static final int TblIntg = R.id.TblIntg;
    public static final int TblVal = R.id.TblVal;
    public static final int guideKBTop = R.id.guideKBTop;
    /**
     * ButClose and ButCLOSE differ only in case, so they are two separate ids and two separate
     * fields.
     */
    public static final int ButClose = R.id.ButClose;
    public static final int ButCalcMode = R.id.ButCalcMode;

    /**
     * Each id here pairs with the same name without the Ver suffix above. Adding a control to one
     * set needs a matching entry in the other only if callers look both up.
     */
    public static final int CtrlContainerVer = R.id.CtrlContainerVer;
    public static final int ButCALCVer = R.id.ButCALCVer;
    public static final int ButTRACEVer = R.id.ButTRACEVer;
    public static final int ButCLOSEVer = R.id.ButCLOSEVer;
    public static final int ButSHAREVer = R.id.ButSHAREVer;

    /**
     * From here down to the end, the entries are sorted by plain character order, with capitalized
     * names before lowercase ones. New ids should be inserted in that order.
     */
    public static final int ArrowPad = R.id.ArrowPad;
    public static final int CALCView = R.id.CALCView;
    public static final int CtrlBoxBotCons = R.id.CtrlBoxBotCons;
    public static final int GraphView = R.id.GraphView;
    public static final int HorizontalSeporator = R.id.HorizontalSeporator;
    public static final int LbFixHeader = R.id.LbFixHeader;
    public static final int LeftHeader = R.id.LeftHeader;
    public static final int ListViewTblIntg = R.id.ListViewTblIntg;
    public static final int ListViewTblVal = R.id.ListViewTblVal;
    /**
     * ScrollView and scrollView further down are different fields for different ids. Within this
     * class the name does not clash with android.widget.ScrollView, which is not imported here.
     */
    public static final int ScrollView = R.id.ScrollView;
    public static final int Separator = R.id.Separator;
    public static final int Table = R.id.Table;
    public static final int TopHeader = R.id.TopHeader;
    public static final int TopHorizontalSeporator = R.id.TopHorizontalSeporator;
    /**
     * The lowercase names copy their resource ids exactly, underscores included. Each still needs
     * a matching id in the resources, or this class stops compiling.
     */
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int add = R.id.add;
    public static final int alertTitle = R.id.alertTitle;
    public static final int async = R.id.async;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int checkbox = R.id.checkbox;
    public static final int chronometer = R.id.chronometer;
    public static final int col_guide = R.id.col_guide;
    public static final int contentPanel = R.id.contentPanel;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int edit_query = R.id.edit_query;
    /**
     * Fields named end, start, left, right, top and bottom are ordinary static fields holding ids.
     * Inside a class that imports ViewIds statically, they would shadow any local names they
     * match.
     */
    public static final int end = R.id.end;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int forever = R.id.forever;
    public static final int gone = R.id.gone;
    public static final int header_guide = R.id.header_guide;
    public static final int home = R.id.home;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int image = R.id.image;
    public static final int info = R.id.info;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    public static final int left = R.id.left;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int message = R.id.message;
    public static final int multiply = R.id.multiply;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int packed = R.id.packed;
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int percent = R.id.percent;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int screen = R.id.screen;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    /**
     * This is the lowercase twin of ScrollView above. Callers must pick the one whose id their
     * layout actually declares.
     */
    public static final int scrollView = R.id.scrollView;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int shortcut = R.id.shortcut;
    public static final int spacer = R.id.spacer;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int start = R.id.start;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int uniform = R.id.uniform;
    public static final int up = R.id.up;
    public static final int wrap = R.id.wrap;
    /**
     * The list ends with wrap_content. Keeping the sorted order makes a duplicate name easy to
     * spot, and Java rejects a duplicate field anyway.
     */
    public static final int wrap_content = R.id.wrap_content;
}

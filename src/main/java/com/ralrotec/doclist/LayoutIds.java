/*
 * Holds integer layout resource ids under plain names for code that inflates views; DocListAdapter
 * inflates LayoutIds.section for its header rows. Each constant must equal the id of the layout
 * with the same name in the packaged resources, or inflate fails or loads some other layout.
 */
package com.ralrotec.doclist;

/**
 * A final class whose members are all static final ints set from literals. As compile-time
 * constants they are copied into each class that reads them, so a changed value takes effect there
 * only after those classes are recompiled.
 */
public final class LayoutIds {

    /**
     * Entries are sorted by name, and their values rise with them but leave gaps. A new entry's
     * value can't be worked out from its neighbours; it must match the id the resources assign.
     */
    public static final int abc_action_bar_title_item = 2131427328;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout = 2131427330;
    public static final int abc_action_menu_layout = 2131427331;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material = 2131427333;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_dialog_title_material = 2131427339;
    public static final int abc_expanded_menu_layout = 2131427340;
    public static final int abc_list_menu_item_checkbox = 2131427341;
    public static final int abc_list_menu_item_icon = 2131427342;
    public static final int abc_list_menu_item_layout = 2131427343;
    public static final int abc_list_menu_item_radio = 2131427344;
    public static final int abc_popup_menu_header_item_layout = 2131427345;
    public static final int abc_popup_menu_item_layout = 2131427346;
    public static final int abc_screen_content_include = 2131427347;
    public static final int abc_screen_simple = 2131427348;
    public static final int abc_screen_simple_overlay_action_mode = 2131427349;
    public static final int abc_screen_toolbar = 2131427350;
    public static final int abc_search_dropdown_item_icons_2line = 2131427351;
    public static final int abc_search_view = 2131427352;
    public static final int abc_select_dialog_material = 2131427353;
    public static final int abc_tooltip = 2131427354;
    public static final int activity_node = 2131427357;
    public static final int design_bottom_navigation_item = 2131427376;
    public static final int design_bottom_sheet_dialog = 2131427377;
    public static final int design_layout_snackbar = 2131427378;
    public static final int design_layout_snackbar_include = 2131427379;
    public static final int design_layout_tab_icon = 2131427380;
    public static final int design_layout_tab_text = 2131427381;
    public static final int design_menu_item_action_area = 2131427382;
    public static final int design_navigation_item = 2131427383;
    public static final int design_navigation_item_header = 2131427384;
    public static final int design_navigation_item_separator = 2131427385;
    public static final int design_navigation_item_subheader = 2131427386;
    public static final int design_navigation_menu = 2131427387;
    public static final int design_navigation_menu_item = 2131427388;
    public static final int design_text_input_password_icon = 2131427389;
    public static final int history_action = 2131427404;
    public static final int history_item = 2131427405;
    public static final int history_item_flexible = 2131427406;
    public static final int history_queue = 2131427407;
    public static final int item_row = 2131427408;
    public static final int list_info = 2131427415;
    public static final int notification_action = 2131427424;
    public static final int notification_action_tombstone = 2131427425;
    public static final int notification_media_action = 2131427426;
    public static final int notification_media_cancel_action = 2131427427;
    public static final int notification_template_big_media = 2131427428;
    public static final int notification_template_big_media_custom = 2131427429;
    public static final int notification_template_big_media_narrow = 2131427430;
    public static final int notification_template_big_media_narrow_custom = 2131427431;
    public static final int notification_template_custom_big = 2131427432;
    public static final int notification_template_icon_group = 2131427433;
    public static final int notification_template_lines_media = 2131427434;
    public static final int notification_template_media = 2131427435;
    public static final int notification_template_media_custom = 2131427436;
    public static final int notification_template_part_chronometer = 2131427437;
    public static final int notification_template_part_time = 2131427438;
    /**
     * Inflated by DocListAdapter.getView for each new section row. The adapter expects this layout
     * to contain a TextView with id ViewIds.tvSectionName, and then sets the root's LayoutParams
     * height to rowHeight.
     */
    public static final int section = 2131427453;
    public static final int select_dialog_item_material = 2131427454;
    public static final int select_dialog_multichoice_material = 2131427455;
    public static final int select_dialog_singlechoice_material = 2131427456;
    public static final int support_simple_spinner_dropdown_item = 2131427461;

}

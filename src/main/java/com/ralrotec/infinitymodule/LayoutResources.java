/*
 * Holds one public static final int per layout resource, so other classes can name a layout by a
 * constant. The class is final and has no methods or state. Values rise by exactly one from each
 * constant to the next in alphabetical name order, and the skipping comments mark runs of values
 * that have no constant here. PaidMenuFragment.newPaidInstance reads paid_menu_view from it. Each
 * field is a compile-time constant, so Java copies its value into the classes that use it, and a
 * changed value only reaches those callers once they are recompiled.
 */
package com.ralrotec.infinitymodule;

/**
 * Collection of constants that map to layout resources.
 */
public final class LayoutResources {
    /**
     * The list opens with the abc_ run and steps by one per name: abc_action_bar_up_container is
     * 2131427328 + 1 = 2131427329, and abc_tooltip, 26 entries later, is 2131427354.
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
    /**
     * Nine values, 2131427355 through 2131427363, follow with no constant, so the next name,
     * base_img_key, is 2131427354 + 10 = 2131427364 rather than one above this one.
     */
    public static final int abc_tooltip = 2131427354;
    // skipping 2131427355 .. 2131427363
    public static final int base_img_key = 2131427364;
    /**
     * The two portrait keyboard layouts share a name apart from the dark or light suffix and sit
     * one apart, at 2131427365 and 2131427366.
     */
    public static final int base_keyboard_portrait_dark = 2131427365;
    public static final int base_keyboard_portrait_light = 2131427366;
    // skipping 2131427367 .. 2131427368
    public static final int button_menu = 2131427369;
    // skipping 2131427370 .. 2131427375
    public static final int design_bottom_navigation_item = 2131427376;
    /**
     * The design_ run is unbroken from design_bottom_navigation_item at 2131427376 through
     * design_text_input_password_icon at 2131427389, fourteen consecutive values.
     */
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
    // skipping ...390 .. 2131427399
    public static final int free_menu_view = 2131427400;
    // skipping ...401 .. 2131427421
    public static final int matrix_pad_dark = 2131427422;
    /**
     * Like the portrait keyboard pair, matrix_pad_light is exactly one above matrix_pad_dark:
     * 2131427422 + 1.
     */
    public static final int matrix_pad_light = 2131427423;
    /**
     * From here through paid_menu_view no values are skipped, and the notification_ names run from
     * 2131427424 to 2131427438 in alphabetical order.
     */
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
    public static final int number_conversion_dark = 2131427439;
    public static final int number_conversion_light = 2131427440;
    public static final int number_picker_with_selector_wheel = 2131427441;
    /**
     * This is the resource id that PaidMenuFragment.newPaidInstance hands to its setup, so editing
     * this value changes which layout that factory names.
     */
    public static final int paid_menu_view = 2131427442;
    // skipping ...443 .. 2131427445
    public static final int promo_view = 2131427446;
    // skipping ...447 .. 2131427448
    public static final int rv_item_key = 2131427449;
    // skipping 2131427450
    public static final int second_base_select_view = 2131427451;
    /**
     * The light variant follows its unsuffixed partner at 2131427451. The next value, 2131427453,
     * has no constant.
     */
    public static final int second_base_select_view_light = 2131427452;
    // skipping 2131427453
    public static final int select_dialog_item_material = 2131427454;
    public static final int select_dialog_multichoice_material = 2131427455;
    public static final int select_dialog_singlechoice_material = 2131427456;
    // skipping ...457 .. 2131427460
    public static final int support_simple_spinner_dropdown_item = 2131427461;
    // skipping ...462
    public static final int test = 2131427463;
    // skipping 2131427464
    public static final int view_button1 = 2131427465;
    /**
     * The view_ constants from view_button1 at 2131427465 to the end of the class are consecutive:
     * 21 values with no gaps.
     */
    public static final int view_button2 = 2131427466;
    public static final int view_button_ex = 2131427467;
    public static final int view_compact_keyboard = 2131427468;
    public static final int view_compact_keyboard_black = 2131427469;
    public static final int view_compact_keyboard_white = 2131427470;
    public static final int view_slide_keyboard = 2131427471;
    /**
     * The numbered slide keyboards come as black and white pairs for 1 to 4, with black first
     * because of alphabetical order. Each white value is the black value plus one, for example
     * 2131427472 and 2131427473 for the first pair.
     */
    public static final int view_slide_keyboard_1_black = 2131427472;
    public static final int view_slide_keyboard_1_white = 2131427473;
    public static final int view_slide_keyboard_2_black = 2131427474;
    public static final int view_slide_keyboard_2_white = 2131427475;
    public static final int view_slide_keyboard_3_black = 2131427476;
    public static final int view_slide_keyboard_3_white = 2131427477;
    public static final int view_slide_keyboard_4_black = 2131427478;
    public static final int view_slide_keyboard_4_white = 2131427479;
    public static final int view_slide_keyboard_black = 2131427480;
    public static final int view_slide_menu1 = 2131427481;
    public static final int view_slide_menu2 = 2131427482;
    public static final int view_static_keyboard = 2131427483;
    public static final int view_static_keyboard_black = 2131427484;
    /**
     * This constant closes the list at 2131427485, which is 157 above the first constant,
     * abc_action_bar_title_item.
     */
    public static final int view_static_keyboard_white = 2131427485;
}

/*
 * Declares a fixed table of named int constants, grouped by name prefix and listed in alphabetical
 * order, with values rising in the same order. The class has no methods and no state; code refers
 * to a constant by name to get its number, which can be used anywhere a compile-time int is
 * required. Because each field is static final and set from a literal, the Java compiler copies
 * the value into every class that reads it, so changing a value here has no effect on those
 * classes until they are recompiled as well.
 */
package com.calbelix;

/**
 * Declared final, so it cannot be subclassed. Every member is static, so an instance would carry
 * nothing.
 */
public final class DimenIds {
    /**
     * From here to abc_text_size_title_material_toolbar the values rise in steps of one, from
     * 2131099652 up to 2131099726, which makes 75 consecutive constants.
     */
    public static final int abc_action_bar_content_inset_material = 2131099652;
    public static final int abc_action_bar_content_inset_with_nav = 2131099653;
    public static final int abc_action_bar_default_height_material = 2131099654;
    public static final int abc_action_bar_default_padding_end_material = 2131099655;
    public static final int abc_action_bar_default_padding_start_material = 2131099656;
    public static final int abc_action_bar_elevation_material = 2131099657;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131099658;
    public static final int abc_action_bar_overflow_padding_end_material = 2131099659;
    public static final int abc_action_bar_overflow_padding_start_material = 2131099660;
    public static final int abc_action_bar_progress_bar_size = 2131099661;
    public static final int abc_action_bar_stacked_max_height = 2131099662;
    public static final int abc_action_bar_stacked_tab_max_width = 2131099663;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131099664;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131099665;
    public static final int abc_action_button_min_height_material = 2131099666;
    public static final int abc_action_button_min_width_material = 2131099667;
    public static final int abc_action_button_min_width_overflow_material = 2131099668;
    public static final int abc_alert_dialog_button_bar_height = 2131099669;
    public static final int abc_alert_dialog_button_dimen = 2131099670;
    public static final int abc_button_inset_horizontal_material = 2131099671;
    public static final int abc_button_inset_vertical_material = 2131099672;
    public static final int abc_button_padding_horizontal_material = 2131099673;
    public static final int abc_button_padding_vertical_material = 2131099674;
    public static final int abc_cascading_menus_min_smallest_width = 2131099675;
    public static final int abc_config_prefDialogWidth = 2131099676;
    public static final int abc_control_corner_material = 2131099677;
    public static final int abc_control_inset_material = 2131099678;
    public static final int abc_control_padding_material = 2131099679;
    public static final int abc_dialog_fixed_height_major = 2131099680;
    public static final int abc_dialog_fixed_height_minor = 2131099681;
    public static final int abc_dialog_fixed_width_major = 2131099682;
    public static final int abc_dialog_fixed_width_minor = 2131099683;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131099684;
    public static final int abc_dialog_list_padding_top_no_title = 2131099685;
    public static final int abc_dialog_min_width_major = 2131099686;
    public static final int abc_dialog_min_width_minor = 2131099687;
    public static final int abc_dialog_padding_material = 2131099688;
    public static final int abc_dialog_padding_top_material = 2131099689;
    public static final int abc_dialog_title_divider_material = 2131099690;
    public static final int abc_disabled_alpha_material_dark = 2131099691;
    public static final int abc_disabled_alpha_material_light = 2131099692;
    public static final int abc_dropdownitem_icon_width = 2131099693;
    public static final int abc_dropdownitem_text_padding_left = 2131099694;
    public static final int abc_dropdownitem_text_padding_right = 2131099695;
    public static final int abc_edit_text_inset_bottom_material = 2131099696;
    public static final int abc_edit_text_inset_horizontal_material = 2131099697;
    public static final int abc_edit_text_inset_top_material = 2131099698;
    public static final int abc_floating_window_z = 2131099699;
    public static final int abc_list_item_padding_horizontal_material = 2131099700;
    public static final int abc_panel_menu_list_width = 2131099701;
    public static final int abc_progress_bar_height_material = 2131099702;
    public static final int abc_search_view_preferred_height = 2131099703;
    public static final int abc_search_view_preferred_width = 2131099704;
    public static final int abc_seekbar_track_background_height_material = 2131099705;
    public static final int abc_seekbar_track_progress_height_material = 2131099706;
    public static final int abc_select_dialog_padding_start_material = 2131099707;
    public static final int abc_switch_padding = 2131099708;
    public static final int abc_text_size_body_1_material = 2131099709;
    public static final int abc_text_size_body_2_material = 2131099710;
    public static final int abc_text_size_button_material = 2131099711;
    public static final int abc_text_size_caption_material = 2131099712;
    public static final int abc_text_size_display_1_material = 2131099713;
    public static final int abc_text_size_display_2_material = 2131099714;
    public static final int abc_text_size_display_3_material = 2131099715;
    public static final int abc_text_size_display_4_material = 2131099716;
    public static final int abc_text_size_headline_material = 2131099717;
    public static final int abc_text_size_large_material = 2131099718;
    public static final int abc_text_size_medium_material = 2131099719;
    public static final int abc_text_size_menu_header_material = 2131099720;
    public static final int abc_text_size_menu_material = 2131099721;
    public static final int abc_text_size_small_material = 2131099722;
    public static final int abc_text_size_subhead_material = 2131099723;
    public static final int abc_text_size_subtitle_material_toolbar = 2131099724;
    public static final int abc_text_size_title_material = 2131099725;
    public static final int abc_text_size_title_material_toolbar = 2131099726;
    /**
     * The sequence jumps here. The previous constant is 2131099726 and this one is 2131099729, so
     * 2131099727 and 2131099728 are not named in this class. Code that treats the values as
     * contiguous, for instance by indexing an array with a value minus the first value, has to
     * account for such gaps.
     */
    public static final int cardview_compat_inset_shadow = 2131099729;
    public static final int cardview_default_elevation = 2131099730;
    public static final int cardview_default_radius = 2131099731;
    /**
     * The compat_ constants echo abc_ names but have their own values. For example,
     * compat_button_inset_horizontal_material is 2131099732, while
     * abc_button_inset_horizontal_material is 2131099671.
     */
    public static final int compat_button_inset_horizontal_material = 2131099732;
    public static final int compat_button_inset_vertical_material = 2131099733;
    public static final int compat_button_padding_horizontal_material = 2131099734;
    public static final int compat_button_padding_vertical_material = 2131099735;
    public static final int compat_control_corner_material = 2131099736;
    /**
     * The design_ constants continue the compat_ run without a break, taking every value from
     * 2131099737 through 2131099774.
     */
    public static final int design_appbar_elevation = 2131099737;
    public static final int design_bottom_navigation_active_item_max_width = 2131099738;
    public static final int design_bottom_navigation_active_text_size = 2131099739;
    public static final int design_bottom_navigation_elevation = 2131099740;
    public static final int design_bottom_navigation_height = 2131099741;
    public static final int design_bottom_navigation_item_max_width = 2131099742;
    public static final int design_bottom_navigation_item_min_width = 2131099743;
    public static final int design_bottom_navigation_margin = 2131099744;
    public static final int design_bottom_navigation_shadow_height = 2131099745;
    public static final int design_bottom_navigation_text_size = 2131099746;
    public static final int design_bottom_sheet_modal_elevation = 2131099747;
    public static final int design_bottom_sheet_peek_height_min = 2131099748;
    public static final int design_fab_border_width = 2131099749;
    public static final int design_fab_elevation = 2131099750;
    public static final int design_fab_image_size = 2131099751;
    public static final int design_fab_size_mini = 2131099752;
    public static final int design_fab_size_normal = 2131099753;
    public static final int design_fab_translation_z_pressed = 2131099754;
    public static final int design_navigation_elevation = 2131099755;
    public static final int design_navigation_icon_padding = 2131099756;
    public static final int design_navigation_icon_size = 2131099757;
    public static final int design_navigation_max_width = 2131099758;
    public static final int design_navigation_padding_bottom = 2131099759;
    public static final int design_navigation_separator_vertical_padding = 2131099760;
    public static final int design_snackbar_action_inline_max_width = 2131099761;
    public static final int design_snackbar_background_corner_radius = 2131099762;
    public static final int design_snackbar_elevation = 2131099763;
    public static final int design_snackbar_extra_spacing_horizontal = 2131099764;
    public static final int design_snackbar_max_width = 2131099765;
    public static final int design_snackbar_min_width = 2131099766;
    public static final int design_snackbar_padding_horizontal = 2131099767;
    public static final int design_snackbar_padding_vertical = 2131099768;
    public static final int design_snackbar_padding_vertical_2lines = 2131099769;
    public static final int design_snackbar_text_size = 2131099770;
    public static final int design_tab_max_width = 2131099771;
    public static final int design_tab_scrollable_min_width = 2131099772;
    public static final int design_tab_text_size = 2131099773;
    public static final int design_tab_text_size_2line = 2131099774;
    /**
     * The prefix is part of the name. Here, abc_disabled_alpha_material_dark is 2131099691, while
     * disabled_alpha_material_dark is 2131099775, so swapping one name for the other changes the
     * number passed.
     */
    public static final int disabled_alpha_material_dark = 2131099775;
    public static final int disabled_alpha_material_light = 2131099776;
    /**
     * The seven distance_ constants take 2131099777 to 2131099783. Variants such as
     * distance_black_button1 and distance_black_button3 are separate constants with their own
     * values.
     */
    public static final int distance_black_button = 2131099777;
    public static final int distance_black_button1 = 2131099778;
    public static final int distance_black_button3 = 2131099779;
    public static final int distance_black_row = 2131099780;
    public static final int distance_button = 2131099781;
    public static final int distance_menu_bottom = 2131099782;
    public static final int distance_white_button = 2131099783;
    /**
     * Second gap: distance_white_button is 2131099783 and this constant is 2131099785, so
     * 2131099784 is skipped. From here to the end of the class the values are again consecutive.
     */
    public static final int fastscroll_default_thickness = 2131099785;
    public static final int fastscroll_margin = 2131099786;
    public static final int fastscroll_minimum_range = 2131099787;
    public static final int highlight_alpha_material_colored = 2131099788;
    public static final int highlight_alpha_material_dark = 2131099789;
    public static final int highlight_alpha_material_light = 2131099790;
    public static final int hint_alpha_material_dark = 2131099791;
    public static final int hint_alpha_material_light = 2131099792;
    public static final int hint_pressed_alpha_material_dark = 2131099793;
    public static final int hint_pressed_alpha_material_light = 2131099794;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099795;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131099796;
    public static final int item_touch_helper_swipe_escape_velocity = 2131099797;
    public static final int left_margin = 2131099798;
    public static final int margin_btn_40 = 2131099799;
    /**
     * The fifteen notification_ constants form one unbroken block, 2131099800 to 2131099814.
     */
    public static final int notification_action_icon_size = 2131099800;
    public static final int notification_action_text_size = 2131099801;
    public static final int notification_big_circle_margin = 2131099802;
    public static final int notification_content_margin_start = 2131099803;
    public static final int notification_large_icon_height = 2131099804;
    public static final int notification_large_icon_width = 2131099805;
    public static final int notification_main_column_padding_top = 2131099806;
    public static final int notification_media_narrow_margin = 2131099807;
    public static final int notification_right_icon_size = 2131099808;
    public static final int notification_right_side_padding_top = 2131099809;
    public static final int notification_small_icon_background_padding = 2131099810;
    public static final int notification_small_icon_size_as_large = 2131099811;
    public static final int notification_subtext_size = 2131099812;
    public static final int notification_top_pad = 2131099813;
    public static final int notification_top_pad_large_text = 2131099814;
    /**
     * The slide_ suffixes do not follow one series. slide_bottom_margin continues with 2, 3 and 4,
     * slide_left_margin with 1 and 2, slide_right_margin with 1, and slide_top_margin with 1, 2
     * and 3. Each name is its own constant, with no shared numbering to step through.
     */
    public static final int slide_bottom_margin = 2131099815;
    public static final int slide_bottom_margin2 = 2131099816;
    public static final int slide_bottom_margin3 = 2131099817;
    public static final int slide_bottom_margin4 = 2131099818;
    public static final int slide_left_margin = 2131099819;
    public static final int slide_left_margin1 = 2131099820;
    public static final int slide_left_margin2 = 2131099821;
    public static final int slide_right_margin = 2131099822;
    public static final int slide_right_margin1 = 2131099823;
    public static final int slide_top_margin = 2131099824;
    public static final int slide_top_margin1 = 2131099825;
    public static final int slide_top_margin2 = 2131099826;
    public static final int slide_top_margin3 = 2131099827;
    public static final int text_1 = 2131099828;
    public static final int text_2 = 2131099829;
    public static final int text_2_top = 2131099830;
    public static final int text_number = 2131099831;
    public static final int text_number_top = 2131099832;
    /**
     * text_slide_1 through text_slide_8 take eight consecutive values, 2131099833 to 2131099840.
     * Within this run, a value minus 2131099832 gives its suffix number, which holds only because
     * no gap falls inside the run.
     */
    public static final int text_slide_1 = 2131099833;
    public static final int text_slide_2 = 2131099834;
    public static final int text_slide_3 = 2131099835;
    public static final int text_slide_4 = 2131099836;
    public static final int text_slide_5 = 2131099837;
    public static final int text_slide_6 = 2131099838;
    public static final int text_slide_7 = 2131099839;
    public static final int text_slide_8 = 2131099840;
    /**
     * The eight tooltip_ constants, 2131099841 to 2131099848, end the alphabetical run just before
     * top_margin.
     */
    public static final int tooltip_corner_radius = 2131099841;
    public static final int tooltip_horizontal_padding = 2131099842;
    public static final int tooltip_margin = 2131099843;
    public static final int tooltip_precise_anchor_extra_offset = 2131099844;
    public static final int tooltip_precise_anchor_threshold = 2131099845;
    public static final int tooltip_vertical_padding = 2131099846;
    public static final int tooltip_y_offset_non_touch = 2131099847;
    public static final int tooltip_y_offset_touch = 2131099848;
    /**
     * This is the last and largest value, 2131099849. Subtracting the first value, 2131099652,
     * gives 197, so the class spans 198 values: 195 are named here and the 3 skipped ones are not.
     */
    public static final int top_margin = 2131099849;
}

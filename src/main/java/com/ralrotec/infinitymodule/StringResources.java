/*
 * Holds one public static final int per string resource, so other classes can refer to strings by
 * constant. The class is final and has no methods or state. Values climb by one per name in
 * alphabetical order, and the skipping comments mark values that have no constant here. As
 * compile-time constants, the values are copied into any class that reads them, so changing one
 * only takes effect in those callers after they are recompiled.
 */
package com.ralrotec.infinitymodule;

/**
 * Collection of constants that map to string resources.
 */
public final class StringResources {
    /**
     * The abc_ run is unbroken: 29 values from 2131623937 to 2131623965. abc_capital_off and
     * abc_capital_on sit one apart because off sorts before on.
     */
    public static final int abc_action_bar_home_description = 2131623937;
    public static final int abc_action_bar_up_description = 2131623938;
    public static final int abc_action_menu_overflow_description = 2131623939;
    public static final int abc_action_mode_done = 2131623940;
    public static final int abc_activity_chooser_view_see_all = 2131623941;
    public static final int abc_activitychooserview_choose_application = 2131623942;
    public static final int abc_capital_off = 2131623943;
    public static final int abc_capital_on = 2131623944;
    public static final int abc_font_family_body_1_material = 2131623945;
    public static final int abc_font_family_body_2_material = 2131623946;
    public static final int abc_font_family_button_material = 2131623947;
    public static final int abc_font_family_caption_material = 2131623948;
    public static final int abc_font_family_display_1_material = 2131623949;
    public static final int abc_font_family_display_2_material = 2131623950;
    public static final int abc_font_family_display_3_material = 2131623951;
    public static final int abc_font_family_display_4_material = 2131623952;
    public static final int abc_font_family_headline_material = 2131623953;
    public static final int abc_font_family_menu_material = 2131623954;
    public static final int abc_font_family_subhead_material = 2131623955;
    public static final int abc_font_family_title_material = 2131623956;
    public static final int abc_search_hint = 2131623957;
    public static final int abc_searchview_description_clear = 2131623958;
    public static final int abc_searchview_description_query = 2131623959;
    public static final int abc_searchview_description_search = 2131623960;
    public static final int abc_searchview_description_submit = 2131623961;
    public static final int abc_searchview_description_voice = 2131623962;
    public static final int abc_shareactionprovider_share_with = 2131623963;
    public static final int abc_shareactionprovider_share_with_application = 2131623964;
    public static final int abc_toolbar_collapse_description = 2131623965;
    /**
     * ac and app_name continue straight on from the abc_ run, at 2131623966 and 2131623967.
     */
    public static final int ac = 2131623966;
    public static final int app_name = 2131623967;
    // skipping 2131623968
    public static final int appbar_scrolling_view_behavior = 2131623969;
    public static final int base = 2131623970;
    public static final int bin = 2131623971;
    public static final int bottom_sheet_behavior = 2131623972;
    public static final int character_counter_pattern = 2131623973;
    public static final int coming_soon_text = 2131623974;
    // skipping 2131623975
    public static final int dec = 2131623976;
    public static final int demo_video = 2131623977;
    public static final int eng_sub_title = 2131623978;
    public static final int hex = 2131623979;
    public static final int left_shift = 2131623980;
    public static final int mn_tutorial = 2131623981;
    // skipping 2131623982 .. 2131623983
    public static final int number_conversion = 2131623984;
    public static final int oct = 2131623985;
    // skipping 2131623986 .. 2131623987
    public static final int password_toggle_content_description = 2131623988;
    public static final int path_password_eye = 2131623989;
    public static final int path_password_eye_mask_strike_through = 2131623990;
    public static final int path_password_eye_mask_visible = 2131623991;
    public static final int path_password_strike_through = 2131623992;
    /**
     * The promo_feature_ strings form three runs of nine with matching numbers: desc, detail_desc
     * and title. Because of alphabetical order, detail_descN is descN + 9 and titleN is descN +
     * 18. For example, desc3 is 2131623995, detail_desc3 is 2131624004 and title3 is 2131624013.
     */
    public static final int promo_feature_desc1 = 2131623993;
    public static final int promo_feature_desc2 = 2131623994;
    public static final int promo_feature_desc3 = 2131623995;
    public static final int promo_feature_desc4 = 2131623996;
    public static final int promo_feature_desc5 = 2131623997;
    public static final int promo_feature_desc6 = 2131623998;
    public static final int promo_feature_desc7 = 2131623999;
    public static final int promo_feature_desc8 = 2131624000;
    public static final int promo_feature_desc9 = 2131624001;
    public static final int promo_feature_detail_desc1 = 2131624002;
    public static final int promo_feature_detail_desc2 = 2131624003;
    public static final int promo_feature_detail_desc3 = 2131624004;
    public static final int promo_feature_detail_desc4 = 2131624005;
    public static final int promo_feature_detail_desc5 = 2131624006;
    public static final int promo_feature_detail_desc6 = 2131624007;
    public static final int promo_feature_detail_desc7 = 2131624008;
    public static final int promo_feature_detail_desc8 = 2131624009;
    public static final int promo_feature_detail_desc9 = 2131624010;
    public static final int promo_feature_title1 = 2131624011;
    public static final int promo_feature_title2 = 2131624012;
    public static final int promo_feature_title3 = 2131624013;
    public static final int promo_feature_title4 = 2131624014;
    public static final int promo_feature_title5 = 2131624015;
    public static final int promo_feature_title6 = 2131624016;
    public static final int promo_feature_title7 = 2131624017;
    public static final int promo_feature_title8 = 2131624018;
    public static final int promo_feature_title9 = 2131624019;
    /**
     * right_shift at 2131624020 is followed by the longest gap in this class, twelve values up to
     * 2131624032, so sample_degree_val is 2131624020 + 13 = 2131624033.
     */
    public static final int right_shift = 2131624020;
    // skipping 2131624021 .. 2131624032
    public static final int sample_degree_val = 2131624033;
    public static final int search_menu_title = 2131624034;
    public static final int status_bar_notification_info_overflow = 2131624035;
    /**
     * text_back and text_main_menu are adjacent, at 2131624036 and 2131624037.
     */
    public static final int text_back = 2131624036;
    public static final int text_main_menu = 2131624037;
    // skipping 2131624038
    public static final int undo = 2131624039;
    /**
     * One value is skipped after undo at 2131624039, so upgrade_now closes the list at 2131624040,
     * which is 103 above abc_action_bar_home_description.
     */
    public static final int upgrade_now = 2131624040;
}

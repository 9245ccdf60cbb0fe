/*
 * Holds named int constants, one public static final field per name, in a final class with no
 * methods. Most fields get their value in the declaration, which makes them compile-time constants
 * that javac copies into every class that reads them. MathView and Separator are blank finals
 * assigned in the static initializer instead, so callers read them from this class at run time,
 * after it has been initialized. Because of that split, only the fields set in their declarations
 * can serve as case labels in a switch.
 */
package com.ralrotec.mathview;

/**
 * With no instance members the class serves only as a namespace; from action_bar down to
 * wrap_content the declared values rise in the same order as the names, with gaps between some
 * neighbours, such as alertTitle and async.
 */
public final class IdResources
{
	/**
	 * Declared without a value, so the compiler demands exactly one assignment in a static
	 * initializer; the field is not a constant expression, and reading it from another class first
	 * triggers this class's initialization.
	 */
	public static final int MathView;
	/**
	 * Like MathView, left blank here and fixed by the static block.
	 */
	public static final int Separator;
	/**
	 * Set at its declaration, so this and every later field initialized the same way is a constant
	 * expression; changing one of these numbers takes effect only in classes recompiled against
	 * it, since the old value is copied into them.
	 */
	public static final int action_bar=2131296728;
	public static final int action_bar_activity_content=2131296729;
	public static final int action_bar_container=2131296730;
	public static final int action_bar_root=2131296731;
	public static final int action_bar_spinner=2131296732;
	public static final int action_bar_subtitle=2131296733;
	public static final int action_bar_title=2131296734;
	public static final int action_container=2131296735;
	public static final int action_context_bar=2131296736;
	public static final int action_divider=2131296737;
	public static final int action_image=2131296738;
	public static final int action_menu_divider=2131296739;
	public static final int action_menu_presenter=2131296740;
	public static final int action_mode_bar=2131296741;
	public static final int action_mode_bar_stub=2131296742;
	public static final int action_mode_close_button=2131296743;
	public static final int action_text=2131296744;
	public static final int actions=2131296745;
	public static final int activity_chooser_view_content=2131296746;
	public static final int add=2131296747;
	public static final int alertTitle=2131296748;
	public static final int async=2131296752;
	public static final int blocking=2131296757;
	public static final int bottom=2131296758;
	public static final int buttonPanel=2131296784;
	public static final int checkbox=2131296790;
	public static final int chronometer=2131296791;
	public static final int contentPanel=2131296797;
	public static final int custom=2131296801;
	public static final int customPanel=2131296802;
	public static final int decor_content_parent=2131296804;
	public static final int default_activity_button=2131296805;
	public static final int edit_query=2131296815;
	public static final int end=2131296816;
	public static final int expand_activities_button=2131296826;
	public static final int expanded_menu=2131296827;
	public static final int forever=2131296833;
	public static final int gone=2131296835;
	public static final int home=2131296859;
	public static final int icon=2131296862;
	public static final int icon_group=2131296863;
	public static final int image=2131296869;
	public static final int info=2131296872;
	public static final int invisible=2131296873;
	public static final int italic=2131296874;
	public static final int left=2131296948;
	public static final int line1=2131296949;
	public static final int line3=2131296950;
	public static final int listMode=2131296952;
	public static final int list_item=2131296954;
	public static final int message=2131296980;
	public static final int multiply=2131296983;
	public static final int none=2131296988;
	public static final int normal=2131296989;
	public static final int notification_background=2131297033;
	public static final int notification_main_column=2131297034;
	public static final int notification_main_column_container=2131297035;
	public static final int packed=2131297047;
	public static final int parent=2131297049;
	public static final int parentPanel=2131297050;
	public static final int percent=2131297052;
	public static final int progress_circular=2131297054;
	public static final int progress_horizontal=2131297055;
	public static final int radio=2131297056;
	public static final int right=2131297057;
	public static final int right_icon=2131297058;
	public static final int right_side=2131297059;
	public static final int screen=2131297063;
	public static final int scrollIndicatorDown=2131297065;
	public static final int scrollIndicatorUp=2131297066;
	public static final int scrollView=2131297067;
	public static final int search_badge=2131297069;
	public static final int search_bar=2131297070;
	public static final int search_button=2131297071;
	public static final int search_close_btn=2131297072;
	public static final int search_edit_frame=2131297073;
	public static final int search_go_btn=2131297074;
	public static final int search_mag_icon=2131297075;
	public static final int search_plate=2131297076;
	public static final int search_src_text=2131297077;
	public static final int search_voice_btn=2131297078;
	public static final int select_dialog_listview=2131297098;
	public static final int shortcut=2131297101;
	public static final int spacer=2131297109;
	public static final int split_action_bar=2131297110;
	public static final int spread=2131297111;
	public static final int spread_inside=2131297112;
	public static final int src_atop=2131297113;
	public static final int src_in=2131297114;
	public static final int src_over=2131297115;
	public static final int start=2131297117;
	public static final int submenuarrow=2131297119;
	public static final int submit_area=2131297120;
	public static final int tabMode=2131297121;
	public static final int tag_transition_group=2131297124;
	public static final int text=2131297125;
	public static final int text2=2131297126;
	public static final int textSpacerNoButtons=2131297130;
	public static final int textSpacerNoTitle=2131297131;
	public static final int time=2131297145;
	public static final int title=2131297146;
	public static final int titleDividerNoCustom=2131297147;
	public static final int title_template=2131297148;
	public static final int top=2131297149;
	public static final int topPanel=2131297152;
	public static final int uniform=2131297226;
	public static final int up=2131297227;
	public static final int wrap=2131297240;
	public static final int wrap_content=2131297241;

	/**
	 * Runs once, when the class is first initialized, and is the only place the two blank finals
	 * are assigned; dropping either assignment or adding a second one stops compilation.
	 */
	static
	{
		// Both values are smaller than action_bar's, so they fall outside the ascending run of the
		// declared fields.
		MathView=2131296494;
		Separator=2131296621;
	}
}

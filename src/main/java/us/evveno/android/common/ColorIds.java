/*
 * Holds integer ids for named colors, mostly in _dark and _light pairs. Most are compile-time
 * constants set where they are declared. Seven are blank finals set in the static block, so code
 * in other classes reads them from ColorIds at run time instead of copying the number in. The
 * numbers follow declaration order only in part, so code should not infer one id from another by
 * adding or sorting.
 */
package us.evveno.android.common;

public final class ColorIds {
	/**
	 * This entry and the other abc_ text entries up to abc_secondary_text_material_light hold
	 * 2131624040 through 2131624049, above every non-abc_ value except switch_thumb_material_dark
	 * and switch_thumb_material_light. Their neighbours in the source hold much lower numbers, so
	 * a name's position in the file says nothing about its value.
	 */
	public static final int abc_background_cache_hint_selector_material_dark = 2131624040;
	public static final int abc_background_cache_hint_selector_material_light = 2131624041;
	public static final int abc_color_highlight_material = 2131624042;
	/**
	 * This is the lowest value in the class, 2131623936. Counting the static-block fields, the
	 * remaining values from here down to colorPrimaryDark rise by one per field, ending at
	 * 2131623967.
	 */
	public static final int abc_input_method_navigation_guard = 2131623936;
	public static final int abc_primary_text_disable_only_material_dark = 2131624043;
	public static final int abc_primary_text_disable_only_material_light = 2131624044;
	public static final int abc_primary_text_material_dark = 2131624045;
	public static final int abc_primary_text_material_light = 2131624046;
	public static final int abc_search_url_text = 2131624047;
	public static final int abc_search_url_text_normal = 2131623937;
	public static final int abc_search_url_text_pressed = 2131623938;
	public static final int abc_search_url_text_selected = 2131623939;
	public static final int abc_secondary_text_material_dark = 2131624048;
	public static final int abc_secondary_text_material_light = 2131624049;
	public static final int accent_material_dark = 2131623940;
	public static final int accent_material_light = 2131623941;
	public static final int adViewBackground = 2131623942;
	public static final int background = 2131623943;
	public static final int backgroundLight = 2131623944;
	public static final int background_floating_material_dark = 2131623945;
	public static final int background_floating_material_light = 2131623946;
	public static final int background_material_dark = 2131623947;
	public static final int background_material_light = 2131623948;
	public static final int bright_foreground_disabled_material_dark = 2131623949;
	public static final int bright_foreground_disabled_material_light = 2131623950;
	public static final int bright_foreground_inverse_material_dark = 2131623951;
	public static final int bright_foreground_inverse_material_light = 2131623952;
	public static final int bright_foreground_material_dark = 2131623953;
	public static final int bright_foreground_material_light = 2131623954;
	public static final int button_material_dark = 2131623955;
	public static final int button_material_light = 2131623956;
	public static final int cardview_dark_background = 2131623957;
	public static final int cardview_light_background = 2131623958;
	public static final int cardview_shadow_end_color = 2131623959;
	public static final int cardview_shadow_start_color = 2131623960;
	/**
	 * colorAccent through colorIconToolbar are blank finals set in the static block, to 2131623961
	 * through 2131623965. Because they are not constant expressions, they cannot be switch case
	 * labels or annotation values, and reading one from another class runs the ColorIds static
	 * initializer first.
	 */
	public static final int colorAccent;
	public static final int colorError;
	public static final int colorHighlight;
	public static final int colorIcon;
	public static final int colorIconToolbar;
	public static final int colorPrimary = 2131623966;
	public static final int colorPrimaryDark = 2131623967;
	/**
	 * Values jump here from 2131623967 to 2131623984 and then rise by one per field through
	 * switch_thumb_normal_material_light, skipping the static-block fields and the two
	 * switch_thumb_material entries.
	 */
	public static final int design_fab_shadow_end_color = 2131623984;
	public static final int design_fab_shadow_mid_color = 2131623985;
	public static final int design_fab_shadow_start_color = 2131623986;
	public static final int design_fab_stroke_end_inner_color = 2131623987;
	public static final int design_fab_stroke_end_outer_color = 2131623988;
	public static final int design_fab_stroke_top_inner_color = 2131623989;
	public static final int design_fab_stroke_top_outer_color = 2131623990;
	public static final int design_snackbar_background_color = 2131623991;
	public static final int design_textinput_error_color_dark = 2131623992;
	public static final int design_textinput_error_color_light = 2131623993;
	public static final int dim_foreground_disabled_material_dark = 2131623994;
	public static final int dim_foreground_disabled_material_light = 2131623995;
	public static final int dim_foreground_material_dark = 2131623996;
	public static final int dim_foreground_material_light = 2131623997;
	public static final int foreground_material_dark = 2131623998;
	public static final int foreground_material_light = 2131623999;
	public static final int frameColor = 2131624000;
	public static final int highlighted_text_material_dark = 2131624001;
	public static final int highlighted_text_material_light = 2131624002;
	public static final int hint_foreground_material_dark = 2131624003;
	public static final int hint_foreground_material_light = 2131624004;
	public static final int keyboardStripColor = 2131624005;
	public static final int material_blue_grey_800 = 2131624006;
	public static final int material_blue_grey_900 = 2131624007;
	public static final int material_blue_grey_950 = 2131624008;
	public static final int material_deep_teal_200 = 2131624009;
	public static final int material_deep_teal_500 = 2131624010;
	public static final int material_grey_100 = 2131624011;
	public static final int material_grey_300 = 2131624012;
	public static final int material_grey_50 = 2131624013;
	public static final int material_grey_600 = 2131624014;
	public static final int material_grey_800 = 2131624015;
	public static final int material_grey_850 = 2131624016;
	public static final int material_grey_900 = 2131624017;
	/**
	 * mathColor is set in the static block, like the color* fields above, so it is not a constant
	 * expression even though its value, 2131624018, sits between its neighbours' inline values.
	 */
	public static final int mathColor;
	public static final int pagerTabStrip = 2131624019;
	public static final int primary_dark_material_dark = 2131624020;
	public static final int primary_dark_material_light = 2131624021;
	public static final int primary_material_dark = 2131624022;
	public static final int primary_material_light = 2131624023;
	public static final int primary_text_default_material_dark = 2131624024;
	public static final int primary_text_default_material_light = 2131624025;
	public static final int primary_text_disabled_material_dark = 2131624026;
	public static final int primary_text_disabled_material_light = 2131624027;
	public static final int ripple_material_dark = 2131624028;
	public static final int ripple_material_light = 2131624029;
	public static final int secondary_text_default_material_dark = 2131624030;
	public static final int secondary_text_default_material_light = 2131624031;
	public static final int secondary_text_disabled_material_dark = 2131624032;
	public static final int secondary_text_disabled_material_light = 2131624033;
	/**
	 * squaresColor is set in the static block to 2131624034, between material_grey_secondary
	 * entries and startBackground, with the same run-time read as the other blank finals.
	 */
	public static final int squaresColor;
	public static final int startBackground = 2131624035;
	public static final int switch_thumb_disabled_material_dark = 2131624036;
	public static final int switch_thumb_disabled_material_light = 2131624037;
	/**
	 * These two hold 2131624054 and 2131624055, the highest values here, though the fields around
	 * them hold 2131624037 and 2131624038.
	 */
	public static final int switch_thumb_material_dark = 2131624054;
	public static final int switch_thumb_material_light = 2131624055;
	public static final int switch_thumb_normal_material_dark = 2131624038;
	public static final int switch_thumb_normal_material_light = 2131624039;

	static {
		// Java runs this block once, when ColorIds is first initialized. Until it runs, these
		// seven fields are unset, and the compiler requires each blank final to be assigned
		// exactly once here.
		colorAccent = 2131623961;
		colorError = 2131623962;
		colorHighlight = 2131623963;
		colorIcon = 2131623964;
		colorIconToolbar = 2131623965;
		mathColor = 2131624018;
		squaresColor = 2131624034;
	}
}

/*
 * Resolves named theme colours into ARGB ints through one shared static table. loadColors builds a
 * fresh table in three passes: resources, then the stylesheet, then the stored custom styles. Each
 * later pass overwrites names set by an earlier one, and only after all three does the new table
 * replace the shared one. Every getter goes through color, which loads the table the first time it
 * finds it empty and has a context, and which returns grey for unknown names. clearOverrides
 * empties the table, so the next lookup that has a context reloads everything.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.graphics.Color;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The app's theme colours, one per name in IntentExtras.drawableNames. The defaults are the colour
 * resources of the same names; the institution's Stylesheet module overrides them with values
 * such as "#1F3A5F" or "31,58,95" under the same names; and once the colour chooser's custom
 * styles are in use ("com.dub.app.use" starting with "t"), its stored table wins. Gradients are
 * five stops: top, centertop, center, centerbottom, bottom. Every array returned is a new copy.
 */
public class ThemeColors {

	/**
	 * Preference key for a table that maps colour names to values parseColor accepts; only the
	 * third pass of loadColors reads it.
	 */
	static final String STYLES_KEY = "com.dub.app.styles";

	/**
	 * Preference key for the flag that switches the stored custom styles on; any value that starts
	 * with a lowercase t, such as "true", counts.
	 */
	static final String USE_KEY = "com.dub.app.use";

	/**
	 * Shared table from colour name to Integer. It is replaced as a whole and never edited in
	 * place, so a reader sees either the old table or a fully built one.
	 */
	static Hashtable colors = new Hashtable();

	/**
	 * Fills the colours from the resources, the Stylesheet module and the custom styles.
	 */
	public static synchronized void loadColors(Context context) {
		// The table is built locally and published only at the end, so an exception partway
		// through leaves the previous colours in place.
		Hashtable loaded = new Hashtable();
		String pkg = context.getPackageName();
		for (String name : IntentExtras.drawableNames) {
			int id = context.getResources().getIdentifier(name, "color", pkg);
			// getIdentifier returns 0 when the package has no colour resource of that name. Such a
			// name gets no default and resolves to grey in color unless a later pass sets it.
			if (id != 0)
				loaded.put(name, Integer.valueOf(context.getResources().getColor(id)));
		}

		// This pass is skipped when there is no stylesheet module or the module has no version
		// node.
		ConfigNode stylesheet = ContentLookup.stylesheetModule == null ? null
				: ContentLookup.stylesheetModule.getVersionNode();
		if (stylesheet != null) {
			for (String name : IntentExtras.drawableNames) {
				// A blank or unparsable stylesheet value keeps the resource default for that name.
				Integer color = parseColor(stylesheet.getString(name));
				if (color != null)
					loaded.put(name, color);
			}
		}

		String use = PreferenceStore.getInstance().getValue(USE_KEY);
		Hashtable custom = PreferenceStore.getInstance().getTable(STYLES_KEY);
		// The keys come from the stored table and are not limited to IntentExtras.drawableNames,
		// so custom styles can add names that the resources lack.
		if (use != null && use.startsWith("t") && custom != null) {
			for (Enumeration e = custom.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				// String.valueOf turns a stored Integer into decimal text, which parseColor reads
				// through its numeric branch.
				Integer color = parseColor(String.valueOf(custom.get(name)));
				if (color != null)
					loaded.put(name, color);
			}
		}
		colors = loaded;
	}

	public static void initialize(Context context) {
		loadColors(context);
	}

	/**
	 * This is true once any source has supplied a colour, plain resource defaults included.
	 */
	public static boolean hasOverrides() {
		return !colors.isEmpty();
	}

	public static synchronized void clearOverrides() {
		// With an empty table, the next color call with a non-null context reloads all three
		// sources.
		colors = new Hashtable();
	}

	/**
	 * "#RRGGBB", "#AARRGGBB", a colour name, "r,g,b[,a]" or a decimal ARGB int; null when blank or
	 * not a colour.
	 */
	static Integer parseColor(String value) {
		if (value == null || value.trim().length() == 0)
			return null;
		value = value.trim();
		try {
			// A comma after the first character selects the component form, so "31,58,95" becomes
			// argb(255, 31, 58, 95). Fewer than three parts, or a non-number, throws and yields
			// null.
			if (value.indexOf(',') > 0) {
				String[] parts = value.split(",");
				int a = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255;
				return Integer.valueOf(Color.argb(a, Integer.parseInt(parts[0].trim()),
						Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
			}
			// The value is parsed as a long and then narrowed, so unsigned ARGB text works:
			// "4294967295" is 0xFFFFFFFF and comes back as -1, which is opaque white.
			if (value.startsWith("-") || Character.isDigit(value.charAt(0)))
				return Integer.valueOf((int) Long.parseLong(value));
			// Color.parseColor throws IllegalArgumentException for an unknown name or bad hex; the
			// catch below turns that into null.
			return Integer.valueOf(Color.parseColor(value));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int color(Context context, String name) {
		// With a null context an empty table is never loaded, so every lookup returns Color.GRAY.
		if (colors.isEmpty() && context != null)
			loadColors(context);
		Integer c = (Integer) colors.get(name);
		return c == null ? Color.GRAY : c.intValue();
	}

	static int[] gradient(Context context, String prefix) {
		// Makes five separate lookups, top to bottom; for example, prefix "button_focus" reads
		// button_focus_top through button_focus_bottom.
		return new int[] { color(context, prefix + "_top"), color(context, prefix + "_centertop"),
				color(context, prefix + "_center"), color(context, prefix + "_centerbottom"),
				color(context, prefix + "_bottom") };
	}

	// Text

	public static int getPrimaryTextColor(Context context) { return color(context, "text_label"); }

	public static int getTextColor(Context context) { return color(context, "text_list_item"); }

	/**
	 * The seven getters from here through getTabTextColor all read text_banner, so one change to
	 * that colour changes all of them.
	 */
	public static int getTextBannerColor(Context context) { return color(context, "text_banner"); }

	public static int getBannerTextColor(Context context) { return color(context, "text_banner"); }

	public static int getHeaderTextColor(Context context) { return color(context, "text_banner"); }

	public static int getTitleColor(Context context) { return color(context, "text_banner"); }

	public static int getHeaderIconColor(Context context) { return color(context, "text_banner"); }

	public static int getSecondaryActionBarOverflowColor(Context context) { return color(context, "text_banner"); }

	public static int getTabTextColor(Context context) { return color(context, "text_banner"); }

	public static int getTextLinkColor(Context context) { return color(context, "text_link"); }

	public static int getLinkColor(Context context) { return color(context, "text_link"); }

	public static int getTextButtonNormalColor(Context context) { return color(context, "text_button_normal"); }

	public static int getUnselectedColor(Context context) { return color(context, "text_button_normal"); }

	public static int getTextButtonFocusColor(Context context) { return color(context, "text_button_focus"); }

	public static int getSelectedColor(Context context) { return color(context, "text_button_focus"); }

	public static int getTextButtonDisabledColor(Context context) { return color(context, "text_button_disabled"); }

	// Module icons and badges

	public static int getTextModuleIconColor(Context context) { return color(context, "text_module_icon"); }

	public static int getIconColor(Context context) { return color(context, "text_module_icon"); }

	public static int getIconTintColor(Context context) { return color(context, "text_module_icon"); }

	public static int getBadgeTextColor(Context context) { return color(context, "text_module_icon"); }

	public static int getModuleIconShadowColor(Context context) { return color(context, "text_module_icon_shadow"); }

	public static int getBadgeShadowColor(Context context) { return color(context, "text_module_icon_shadow"); }

	public static int getShadowColor(Context context) { return color(context, "text_module_icon_shadow"); }

	public static int getBadgeBackgroundColor(Context context) { return color(context, "moduleBadgeBackgroundColor"); }

	public static int getBadgeColor(Context context) { return color(context, "moduleBadgeBackgroundColor"); }

	// Accents and tabs

	public static int getAccentColor(Context context) { return color(context, "button_focus_center"); }

	/**
	 * Same value as the middle stop of the button_focus gradient, which getAccentColor also
	 * returns.
	 */
	public static int getSelectedTabColor(Context context) { return color(context, "button_focus_center"); }

	/**
	 * Middle stop of the background_banner gradient.
	 */
	public static int getTabColor(Context context) { return color(context, "background_banner_center"); }

	// Sidebar

	public static int[] getSidebarCategoryBackgroundColors(Context context) {
		// Has only two stops, top and bottom, unlike the five-stop gradients below.
		return new int[] { color(context, "background_sidebar_category_top"),
				color(context, "background_sidebar_category_bottom") };
	}

	public static int getSidebarSubcategoryBackgroundColor(Context context) { return color(context, "background_sidebar_subcategory"); }

	public static int getSidebarCategoryHeaderTextColor(Context context) { return color(context, "sidebar_category_header_text"); }

	public static int getSidebarCategoryHeaderTextShadowColor(Context context) { return color(context, "sidebar_category_header_text_shadow"); }

	// Gradients

	public static int[] getBackgroundColors(Context context) { return gradient(context, "background"); }

	public static int[] getDefaultPalette(Context context) { return gradient(context, "background"); }

	public static int[] getBannerBackgroundColors(Context context) { return gradient(context, "background_banner"); }

	public static int[] getBannerColors(Context context) { return gradient(context, "background_banner"); }

	public static int[] getListItemFocusColors(Context context) { return gradient(context, "list_item_focus"); }

	public static int[] getButtonNormalColors(Context context) { return gradient(context, "button_normal"); }

	public static int[] getNormalColors(Context context) { return gradient(context, "button_normal"); }

	public static int[] getButtonFocusColors(Context context) { return gradient(context, "button_focus"); }

	public static int[] getFocusColors(Context context) { return gradient(context, "button_focus"); }

	public static int[] getButtonPressedColors(Context context) { return gradient(context, "button_pressed"); }

	public static int[] getPressedColors(Context context) { return gradient(context, "button_pressed"); }

	public static int[] getButtonDisabledColors(Context context) { return gradient(context, "button_disabled"); }

	public static int[] getDisabledColors(Context context) { return gradient(context, "button_disabled"); }

	/**
	 * A drop shadow: black fading from a third to nothing.
	 */
	public static int[] getDefaultShadowColors() {
		// Fixed values that ignore the loaded table. Alpha steps from 0x55 (85 of 255) through
		// 0x33 (51) to 0, all over black.
		return new int[] { 0x55000000, 0x33000000, 0x00000000 };
	}
}

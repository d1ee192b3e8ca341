package com.tornelor.fast.utils;

import android.content.Context;

/**
 * The notification texts: string resources named "alarm_" + code, or by a message key, in the
 * device language.
 */
public class AlarmStrings {

	// store tables: one entry per variant (0 or 1) plus the campaign shift (0, 6 or 21)
	public static final int STORE_TITLE_BASE = 100;
	/**
	 * For example the text of variant 1 under shift 21 is code 200 + 1 + 21 = 222, resource
	 * "alarm_222".
	 */
	public static final int STORE_TEXT_BASE = 200;
	public static final int STORE_BUTTON_BASE = 300;
	// quick table: title, text and button for each quick id, interleaved
	public static final int QUICK_TITLE_BASE = 400;
	/**
	 * Text and button sit one and two entries after the title of the same id.
	 */
	public static final int QUICK_TEXT_BASE = QUICK_TITLE_BASE + 1;
	public static final int QUICK_BUTTON_BASE = QUICK_TITLE_BASE + 2;

	public static String text(int code, Context context) {
		return localize("alarm_" + code, context);
	}

	public static String defaultText(Context context) {
		return "alarm_default";
	}

	public static String funpointsText(Context context) {
		return "alarm_funpoints";
	}

	public static String gmgText(Context context) {
		return "alarm_gmg";
	}

	public static String localizeDefault(String key, Context context) {
		return localize(key, context);
	}

	public static String localizeFunpoints(String key, Context context) {
		return localize(key, context);
	}

	public static String localizeGmg(String key, Context context) {
		return localize(key, context);
	}

	private static String localize(String key, Context context) {
		// A missing name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
	}
}

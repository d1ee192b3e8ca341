package com.tornelor.fast.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * The game's settings. setup() copies each application meta-data entry that is named after a
 * field into that field; fields without an entry keep their defaults.
 */
public class StaticHelper {

	public static boolean DEBUG_VALIDATOR = false;
	public static boolean DEBUG_GMG = false;
	public static boolean DEBUG_NOTIFICATION = false;
	public static boolean DEBUG_ANALYTICS = false;

	// more games banner: anchor 0 top, 1 left, 2 right, 3 bottom; X and Y in percent of the screen
	public static int MORE_GAME_ANCHOR = 0;
	public static int MORE_GAME_X = 50;
	public static int MORE_GAME_Y = 50;
	/**
	 * Compared with the launch count LaunchActivity keeps; 0 lets the banner show on the first
	 * launch.
	 */
	public static int MORE_GAME_SHOW_AFTER = 0;
	/**
	 * Milliseconds until the banner opens by itself, then until it closes again.
	 */
	public static long MORE_GAME_ANIM_DELAY_START = 3000;
	public static long MORE_GAME_ANIM_DELAY_END = 5000;
	/**
	 * From meta-data as one comma-separated text, such as "#ff010101, #ff020202".
	 */
	public static String[] MORE_GAME_GRADIENT_COLORS = null;
	public static boolean BLOCK_GMG = false;
	/** Set by the game engine at run time. */
	public static boolean ENGINE_BLOCK_GMG = false;
	/** Request code of the more games links opened with startActivityForResult. */
	public static int TYPE_GMGNOT = 1001;

	public static boolean MON = false;
	public static String MON_CHANNEL = null;
	public static String MON_LANG = null;
	public static String MON_SHOPURL = null;

	public static String REPLACEURL_BROWSER = null;
	/** Replaces scheme, host and port of every HttpClient url; never read from the meta-data. */
	public static String REPLACEURL_SERVER = null;

	public static String STORE_URL = null;
	public static String STORE_PKG = null;
	public static String STORE_CAMPAIGN = null;

	public static boolean FUNPOINTS = false;

	public static void setup(Context context) {
		Bundle metaData;
		try {
			// Without package info or meta-data, every field keeps its current value.
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (metaData == null) return;
		// Values persist across calls: a key missing now does not reset a field set by an earlier
		// call.
		for (Field field : StaticHelper.class.getFields()) {
			String name = field.getName();
			// REPLACEURL_SERVER is skipped, so a value set in code survives every activity's
			// setup.
			if (name.equals("REPLACEURL_SERVER") || !metaData.containsKey(name)) continue;
			Object value = metaData.get(name);
			try {
				if (field.getType() == String[].class) {
					// Spaces around commas go: "a , b" gives {"a", "b"}.
					value = String.valueOf(value).split("\\s*,\\s*");
				} else if (field.getType() == String.class) {
					// Any type becomes text, so an int entry 5 sets "5".
					value = String.valueOf(value);
				}
				// Field.set unboxes and widens, so an int entry can fill a long field; a mismatch
				// such as text for a boolean throws and is skipped below.
				field.set(null, value);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				// a value of another type leaves the default
			}
		}
	}
}

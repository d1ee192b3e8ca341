package com.tornelor.fast.utils;

import java.util.Locale;

public class LocaleUtils {

	/** The device language, such as "en". */
	public static String getLanguage() {
		// Read on every call, so it follows Locale.setDefault at once.
		return Locale.getDefault().getLanguage();
	}
}

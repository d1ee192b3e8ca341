package com.tornelor.fast.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity, screen units, colour settings and bundled images.
 */
public class NetworkChecker {

	private static final NetworkChecker instance = new NetworkChecker();

	public static NetworkChecker getInstance() {
		return instance;
	}

	public boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** dp to px */
	public int toPixels(int dp) {
		// Uses the system density, not an activity's; at density 2.0, 48 dp is 96 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** px to dp, the inverse of toPixels */
	public int toDp(int px) {
		// Inverse only up to rounding: at density 1.5, toDp(1) is 1 but toPixels(1) is 2.
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	/** A colour as text, such as "#ff009fce", to the 8-digit hex text of its ARGB value. */
	public String decodeString(String color) {
		// Text that parseColor does not know throws IllegalArgumentException; "#009fce" gets full
		// alpha, giving "ff009fce".
		return decodeInt(Color.parseColor(color.trim()));
	}

	/** A colour int, as the manifest gives a colour literal, to the 8-digit hex text of its ARGB value. */
	public String decodeInt(int color) {
		// Negative ints print as their unsigned bits, so 0xff009fce gives "ff009fce".
		return String.format("%08x", color);
	}

	/** Decodes the asset name + ".png"; null when it is absent. */
	public Bitmap loadBitmap(Context context, String name) {
		byte[] data = AssetStore.getInstance().readAsset(context, name + ".png");
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The distribution channel. */
	public String getChannel() {
		return StaticHelper.MON_CHANNEL;
	}
}

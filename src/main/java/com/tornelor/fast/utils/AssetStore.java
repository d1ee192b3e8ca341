package com.tornelor.fast.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bundled assets, the app's label and the store app named by StaticHelper.STORE_PKG.
 */
public class AssetStore {

	private static final AssetStore instance = new AssetStore();

	public static AssetStore getInstance() {
		return instance;
	}

	/** The bytes of an asset, or null when it is absent. */
	public byte[] readAsset(Context context, String name) {
		// The whole asset is read into memory; a missing or unreadable one gives null, and the
		// stream is closed either way.
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public String getAppLabel(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public boolean isStoreInstalled(Context context) {
		// With no store package configured it counts as not installed, without a lookup.
		if (StaticHelper.STORE_PKG == null) return false;
		try {
			context.getPackageManager().getPackageInfo(StaticHelper.STORE_PKG, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The store app's launch intent, or null. */
	public Intent getStoreIntent(Context context) {
		// Also null when the store app is not installed or has no launcher activity.
		return StaticHelper.STORE_PKG == null ? null : context.getPackageManager().getLaunchIntentForPackage(StaticHelper.STORE_PKG);
	}
}

package com.tornelor.fast.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntents {

	/** A broadcast PendingIntent; FLAG_IMMUTABLE is required from Android 12 on. */
	public static PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
		// FLAG_IMMUTABLE is always added to the caller's flags, so no PendingIntent made here is
		// mutable.
		return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}
}

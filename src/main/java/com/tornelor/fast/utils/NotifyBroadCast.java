/*
 * Receives broadcasts that either schedule one of three kinds of game notification or report a tap
 * or dismissal on a notification this receiver posted. onReceive picks a path from boolean extras.
 * Answer extras route to a click or cancel handler. Anything else is treated as a trigger whose
 * IsStore, IsQuick and IsGMG extras choose a store promotion, a quick-play promotion or a plain
 * reminder. Each show method builds PendingIntents aimed back at this receiver with an answer
 * extra, so a later tap returns through onReceive. Every post uses one shared id after cancelAll,
 * and mNM, IsGMG and dataTime must be set by onReceive before the show methods read them.
 */
package com.tornelor.fast.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.tornelor.fast.activities.LaunchActivity;
import com.tornelor.fast.activities.MoreGamesAct;
import com.tornelor.fast.analytics.Analytics;

import java.net.URLEncoder;

/**
 * Fields hold per-delivery state: onReceive fills them, and the show methods it calls read them
 * during the same delivery.
 */
public class NotifyBroadCast extends BroadcastReceiver {
	/**
	 * Assigned on the trigger path of onReceive and inside the click handlers. The show methods
	 * call cancelAll and notify on it without assigning it, so they depend on onReceive setting it
	 * first.
	 */
	private NotificationManager mNM;

	/**
	 * Single id for every notification posted here. Posting with the same id replaces an existing
	 * notification, and cancelAll also runs before each post.
	 */
	private int NOTIFICATION = 1000;

	/**
	 * Copied from the trigger intent's IsGMG extra. In showNotification it selects the more-games
	 * text, the click extra and the request-code offset.
	 */
	boolean IsGMG = false;
	/**
	 * Copied from the trigger intent's dataTime extra. It is sent to analytics, carried in the tap
	 * intent and offset to form the PendingIntent request code.
	 */
	int dataTime = 0;

	/**
	 * Registers the high-importance channel FAST_0 and points the framework builder at it, only on
	 * API 26 and later, where notifications need a channel. Any failure is printed and swallowed,
	 * so the caller still goes on to post.
	 */
	private void createNotificationChannel(Context context, android.app.Notification.Builder mNotifyBuilder) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				String CHANNEL_ID = "FAST_0";

				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Alarm", importance);
				notificationChannel.setDescription("Game alarm");

				// Creating a channel whose id already exists does not add a second channel, so
				// running this before every post does not pile up channels.
				NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
				mNotificationManager.createNotificationChannel(notificationChannel);

				mNotifyBuilder.setChannelId(CHANNEL_ID);
			} catch (Throwable t) {

				t.printStackTrace();
			}
		}
	}


	/**
	 * Same steps as the framework-builder overload, for the support-library builder used on the
	 * fallback paths.
	 */
	private void createNotificationChannel(Context context, NotificationCompat.Builder mNotifyBuilder) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				int importance = NotificationManager.IMPORTANCE_HIGH;
				String CHANNEL_ID = "FAST_0";

				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Alarm", importance);
				notificationChannel.setDescription("Game alarm");

				NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
				mNotificationManager.createNotificationChannel(notificationChannel);

				mNotifyBuilder.setChannelId(CHANNEL_ID);
			} catch (Throwable t) {

				t.printStackTrace();
			}
		}
	}

	/**
	 * Handles a tap on the plain reminder. It reports the click, starts the app's launcher
	 * activity as a fresh task, then clears all notifications and closes the notification shade.
	 */
	private void onGetBackClick(android.content.Context context, String msg, int dataTime) {
		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onGetBackClick analytics");
		try {
			// Same analytics call as at display time in showNotification, but with the last
			// argument true on this click path. A failure only prints when debug output is on.
			Analytics.getInstance().trackNotification(context, dataTime, false, true);
		} catch (Throwable t) {
			if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
		}

		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION startLauncher");
		// The launcher intent for this package; the flags below clear any existing task so the app
		// starts again from its entry activity.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.putExtra("fromNotification", false);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(launchIntent);

		try {
			// The manager is fetched again here because a click delivery does not pass through the
			// trigger branch that assigns mNM.
			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancelAll();

			// close notification pulldown
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} catch (Throwable t) {
			if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
		}
	}

	/**
	 * Handles a tap on the more-games reminder the same way as onGetBackClick. It opens
	 * MoreGamesAct with fromNotification true and passes true as the third analytics argument.
	 */
	private void onGmgClick(android.content.Context context, String msg, int dataTime) {
		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onGmgClick analytics");
		try {
			Analytics.getInstance().trackNotification(context, dataTime, true, true);
		} catch (Throwable t) {
			if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
		}

		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION startGMG");
		Intent myIntent = new Intent(context, MoreGamesAct.class);
		myIntent.putExtra("fromNotification", true);
		// NO_HISTORY keeps this activity off the back stack once the user leaves it.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(myIntent);

		try {
			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancelAll();

			// close notification pulldown
			context.sendBroadcast(new Intent(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} catch (Throwable t) {
			if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
		}
	}

	private void onQuickCancel(android.content.Context context) {
	}
	
	/**
	 * Handles a tap on a quick-play promotion. The id from the tap intent picks the extras. Id 0
	 * sets forcedPage 3, and ids 1 and 2 each set a local store page url with its own g parameter.
	 * Any other id sends only quickPlay.
	 */
	private void onQuickClick(android.content.Context context, int id) {
		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION launch quick! id: " + id);

		Intent myIntent = new Intent(context, LaunchActivity.class);
		myIntent.putExtra("quickPlay", true);
		if(id == 0){
			myIntent.putExtra("forcedPage", 3);
		}else if(id==1){
			myIntent.putExtra("url", "file:///android_asset/additional_game_assets/quickplay/store.html?g=crossy");
		}else if(id==2){
			myIntent.putExtra("url", "file:///android_asset/additional_game_assets/quickplay/store.html?g=tunnel");
		}
		
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(myIntent);

		// close notification pulldown
		context.sendBroadcast(new Intent(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Reached when the user dismisses the store promotion, through the delete intent with request
	 * code 7. It only reports the dismissal.
	 */
	private void onStoreCancel(android.content.Context context) {
		try {
			// This pipe-separated event differs from the click and load events only in its final
			// value.
			Analytics.getInstance().trackEvent(context, "t|event|ec|store_link|ea|notification|el|close");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	/**
	 * Opens the store page for this app after a tap on the store promotion. When STORE_URL is null
	 * nothing happens, not even analytics. When a store package is set and installed, AssetStore's
	 * store intent is used, with the URL as fallback. Otherwise the URL is opened. All
	 * notifications are then cleared.
	 */
	private void onStoreClick(android.content.Context context) {
		if(StaticHelper.STORE_URL != null){	// check store_url
			try {
				Analytics.getInstance().trackEvent(context, "t|event|ec|store_link|ea|notification|el|click");
			} catch (Throwable t) {
				if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
			}

			// The label feeds the campaign parameters below. It comes from the label resource, or
			// from the non-localized label when labelRes is 0. If either throws, for example
			// because nonLocalizedLabel is null, AssetStore supplies it.
			String appLabel = null;
			try {
				ApplicationInfo applicationInfo = context.getApplicationInfo();
				int stringId = applicationInfo.labelRes;
				if (stringId == 0) {
					appLabel = applicationInfo.nonLocalizedLabel.toString();
				} else {
					appLabel = context.getString(stringId);
				}
			} catch (Throwable t) {
				if(StaticHelper.DEBUG_ANALYTICS) t.printStackTrace();
				appLabel = AssetStore.getInstance().getAppLabel(context);
			}
			
			try {
				// Encoded twice, so escapes are escaped again: "My Game" becomes "My+Game" and
				// then "My%2BGame". If encoding throws, the label keeps whatever value it last
				// had.
				appLabel = URLEncoder.encode(appLabel, "UTF-8");
				appLabel = URLEncoder.encode(appLabel, "UTF-8");
			} catch (Throwable t) {
			}

			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION launch store!");

			// Exceptions in this branch are swallowed, so a failing store intent or URL launch
			// ends without opening anything.
			if(StaticHelper.STORE_PKG != null && AssetStore.getInstance().isStoreInstalled(context)){
				try {
					Intent storeIntent = AssetStore.getInstance().getStoreIntent(context);
					if(storeIntent != null){
						storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(storeIntent);
					}else{
						String storeUrl = StaticHelper.STORE_URL;
						// Two campaign values append an escaped referrer parameter that starts
						// with &. A third campaign appends parameters that start with ?. Any other
						// campaign, or a null one, leaves the URL unchanged.
						if(StaticHelper.STORE_CAMPAIGN != null && 
								(StaticHelper.STORE_CAMPAIGN.equals("Vodafone ES") || StaticHelper.STORE_CAMPAIGN.equals("Orange ES"))
								)
							storeUrl += "&referrer="+("utm_source%3D" + appLabel + "%26utm_medium%3Dnotification%26utm_campaign%3Dstore_checker");
						else if(StaticHelper.STORE_CAMPAIGN != null && 
								(StaticHelper.STORE_CAMPAIGN.equals("Movistar")))
							storeUrl += "?cs=android&um=banner_app&cm=notification&gt=" + appLabel;
		
						Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
						launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(launch);
					}
				} catch (Throwable t) {
				}
			}else{
				// Same URL build as the inner fallback above, used when no store package is set or
				// the store app is not installed.
				String storeUrl = StaticHelper.STORE_URL;
				if(StaticHelper.STORE_CAMPAIGN != null && 
						(StaticHelper.STORE_CAMPAIGN.equals("Vodafone ES") || StaticHelper.STORE_CAMPAIGN.equals("Orange ES"))
						)
					storeUrl += "&referrer="+("utm_source%3D" + appLabel + "%26utm_medium%3Dnotification%26utm_campaign%3Dstore_checker");
				else if(StaticHelper.STORE_CAMPAIGN != null && 
						(StaticHelper.STORE_CAMPAIGN.equals("Movistar")))
					storeUrl += "?cs=android&um=banner_app&cm=notification&gt=" + appLabel;
				
				Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
				launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(launch);
			}

			// Runs after the launch attempt, including when the installed-store branch swallowed
			// an exception.
			try {
				mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNM.cancelAll();

				// close notification pulldown
				context.sendBroadcast(new Intent(
						Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			} catch (Throwable t) {
				if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the plain reminder from the IsGMG and dataTime fields and the mNM set by onReceive.
	 * The tap intent returns to this receiver with onGmgClick or onGetBackClick set, plus msg and
	 * dataTime. Building is attempted three times, and each later attempt runs only if the
	 * previous one threw.
	 */
	private void showNotification(android.content.Context context) {
		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION showNotification isGMG? " + IsGMG);

		Intent intent = new Intent(context, NotifyBroadCast.class);
		intent.putExtra(IsGMG ? "onGmgClick" : "onGetBackClick", true);

		// add tracking
		try {
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onGetBackClick analytics");
			// Records the display; the click handlers repeat this call with the last argument
			// true.
			Analytics.getInstance().trackNotification(context, dataTime, IsGMG, false);
		} catch (Throwable t) {
			if(StaticHelper.DEBUG_NOTIFICATION) t.printStackTrace();
		}
		
		String reminderText;
		// With FUNPOINTS set, the funpoints text is localized; otherwise the default text is. In
		// the more-games case the text below replaces either one.
		if(StaticHelper.FUNPOINTS){
			String hashStr = AlarmStrings.funpointsText(context);
			reminderText = AlarmStrings.localizeFunpoints(hashStr, context);													
		}else
			reminderText = AlarmStrings.localizeDefault(AlarmStrings.defaultText(context), context);							
		
		String notificationText = IsGMG ? AlarmStrings.gmgText(context) : reminderText;
	
		if(IsGMG) notificationText = AlarmStrings.localizeGmg(notificationText, context);
		
		intent.putExtra("msg", notificationText);
		intent.putExtra("dataTime", dataTime);
		
		// Distinct offsets give the two reminder kinds different request codes, so they become
		// different PendingIntents even though both wrap the same receiver intent. For example,
		// dataTime 3 gives 53 for more-games and 73 for a plain reminder.
		int pendingRqstCode = IsGMG ? dataTime + 50 : dataTime + 70;
		PendingIntent contentIntent = PendingIntents.create(context, pendingRqstCode, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Resolves the large icon from the aza_icon meta-data value, which is a resource path.
		// Each slash-separated segment is checked. A segment with drawable or mipmap sets the
		// resource type, and a segment with .png or .xml becomes the bare name.
		// "res/mipmap/ic_launcher.png" gives type mipmap and name ic_launcher. Missing meta-data
		// raises NullPointerException, caught below, and largeIcon stays 0.
		int largeIcon = 0;
		boolean isXmlIcon = false;
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String value = bundle.getString("aza_icon");
			
			String[] split = value.split("/");
			
			String resourceType = "drawable";
			for(String segment : split){
				if(segment.contains("drawable")) resourceType = "drawable";
				if(segment.contains("mipmap")) resourceType = "mipmap";
				
				if(segment.contains(".png")) value = segment.replace("/", "").replace(".png", "");
				else if(segment.contains(".xml")){ 
					value = segment.replace("/", "").replace(".xml", "");
					isXmlIcon = true;
				}
			}
			

			// getIdentifier returns 0 when no resource matches.
			largeIcon = context.getResources().getIdentifier(value, resourceType, context.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		Icon icon = null;
		Bitmap logo = null;
		// BitmapFactory cannot decode an XML drawable, so on API 26 and later it is wrapped as an
		// Icon. Every other case decodes a bitmap, which is null when largeIcon is 0 or not a
		// bitmap.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isXmlIcon){
			icon = Icon.createWithResource(context, largeIcon);
		}else{
			logo = BitmapFactory.decodeResource(context.getResources(), largeIcon);
		}
		
		try{
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION NotificationCompat try");
			// First attempt: framework builder with big-text style, taking the Icon or the bitmap
			// as the large icon.
			android.app.Notification.Builder mNotifyBuilder = new android.app.Notification.Builder(context)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setDefaults(Notification.DEFAULT_ALL).setContentIntent(
					contentIntent).setAutoCancel(true).setContentText(
					notificationText).setStyle(new android.app.Notification.BigTextStyle().bigText(notificationText));

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon != null){
				mNotifyBuilder.setLargeIcon(icon);
			}else{
				mNotifyBuilder.setLargeIcon(logo);
			}

			// priority
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) mNotifyBuilder.setPriority(android.app.Notification.PRIORITY_MAX);	

			// notification channel
			createNotificationChannel(context, mNotifyBuilder);
			
			// Clearing first also removes any store or quick-play notification before this one is
			// posted.
			mNM.cancelAll();
			mNM.notify(NOTIFICATION, mNotifyBuilder.build());
		}catch(Throwable t){
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION NotificationCompat fails.. Notification.Builder with style try");
			t.printStackTrace();

			// Second attempt: support-library builder. It only takes the bitmap, so an XML icon
			// leaves no large icon here.
			try{
				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(android.R.drawable.ic_dialog_info)
						.setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent)
						.setAutoCancel(true).setLargeIcon(logo).setContentText(notificationText)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

				// notification channel
				createNotificationChannel(context, mNotifyBuilder);

				// priority
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) mNotifyBuilder.setPriority(android.app.Notification.PRIORITY_MAX);			

				mNM.cancelAll();
				mNM.notify(NOTIFICATION, mNotifyBuilder.build());
			}catch(Throwable t2){
				if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION  Notification.Builder with style fails.. Notification.Builder straight try");
				t2.printStackTrace();

				// Last attempt: framework builder with no style. An exception here is not caught
				// inside this method.
				android.app.Notification.Builder mNotifyBuilder = new android.app.Notification.Builder(context)
						.setSmallIcon(android.R.drawable.ic_dialog_info)
								.setDefaults(Notification.DEFAULT_ALL)
								.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setContentText(notificationText);
                           
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon != null){
					mNotifyBuilder.setLargeIcon(icon);
				}else{
					mNotifyBuilder.setLargeIcon(logo);
				}

				// priority
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) mNotifyBuilder.setPriority(android.app.Notification.PRIORITY_MAX);					

				// notification channel
				createNotificationChannel(context, mNotifyBuilder);

				mNM.cancelAll();
				mNM.notify(NOTIFICATION, mNotifyBuilder.build());
			}
		}
	}

	/**
	 * Posts a quick-play promotion with a title, text, one action button, a large icon and a big
	 * picture. The button and the body share one tap intent carrying id, with request code 10 +
	 * id. Dismissal goes through the onQuickCancel intent with request code 9. Any exception while
	 * loading strings or assets, or escaping all three attempts, is printed and nothing is posted.
	 */
	private void showQuickRichNotification(android.content.Context context, int id) {
		try{
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION showQuickRichNotification");

			// notification, three strings per quick play id
			// Each quick id takes the same slot past each base. For example, id 2 reads title,
			// text and button at base+6.
			String headerText = AlarmStrings.text(AlarmStrings.QUICK_TITLE_BASE + (3*id), context);
			
			String contentText = AlarmStrings.text(AlarmStrings.QUICK_TEXT_BASE + (3*id), context);													
			
			String buttonText = AlarmStrings.text(AlarmStrings.QUICK_BUTTON_BASE + (3*id), context);													

			Intent intentDel = new Intent(context, NotifyBroadCast.class);
			intentDel.putExtra("onQuickCancel", true);
			PendingIntent contentIntentDel = PendingIntents.create(context, 9, intentDel,PendingIntent.FLAG_UPDATE_CURRENT); // onQuickCancel
			
			Intent intent = new Intent(context, NotifyBroadCast.class);
			intent.putExtra("onQuickClick", true);
			intent.putExtra("id", id);
			PendingIntent contentIntent = PendingIntents.create(context, 10 + id, intent, PendingIntent.FLAG_UPDATE_CURRENT); 	// onQuickClick

			// big icon, big splash
			String bigIconAssetName = "additional_game_assets/big_icon_q" + id + ".bin";
			byte[] iconData = AssetStore.getInstance().readAsset(context, bigIconAssetName);
			Bitmap logo = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);

			String bigSplashAssetName = "additional_game_assets/splash_q_" + id + ".bin";
			byte[] splashData = AssetStore.getInstance().readAsset(context, bigSplashAssetName);
			Bitmap splash = BitmapFactory.decodeByteArray(splashData, 0, splashData.length);

			try{
				if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION NotificationCompat try");

				// First attempt: framework builder with the action, the delete intent and
				// big-picture style.
				Notification.Action action = new Notification.Action.Builder(0, buttonText, contentIntent).build();
				
				Notification.Builder builder = new Notification.Builder(context)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(contentIntent)
						.setDeleteIntent(contentIntentDel)
						.setSmallIcon(android.R.drawable.ic_dialog_info)
						.setAutoCancel(true)
						.setContentTitle(headerText)
						.setContentText(contentText)
						.setLargeIcon(logo)
						.addAction(action)
						.setStyle(new Notification.BigPictureStyle().bigPicture(splash));

				// priority
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) builder.setPriority(android.app.Notification.PRIORITY_MAX);					

				// notification channel
				createNotificationChannel(context, builder);

				mNM.cancelAll();
				mNM.notify(NOTIFICATION, builder.build());
			}catch(Throwable t){
				if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION NotificationCompat fails.. Notification.Builder with style try");
				t.printStackTrace();

				// Second attempt: the same content built through the support library.
				try{
					NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, buttonText, contentIntent).build();

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(contentIntent)
							.setDeleteIntent(contentIntentDel)
							.setAutoCancel(true)
							.setSmallIcon(android.R.drawable.ic_dialog_info)
							.setLargeIcon(logo)
							.setContentTitle(headerText)
							.setContentText(contentText)
							.addAction(action)
							.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(splash));

					// priority
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) builder.setPriority(android.app.Notification.PRIORITY_MAX);		

					// notification channel
					createNotificationChannel(context, builder);

					mNM.cancelAll();
					mNM.notify(NOTIFICATION, builder.build());
				}catch(Throwable t2){
					if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION  Notification.Builder with style fails.. Notification.Builder straight try");
					t2.printStackTrace();

					// Last attempt: no action button, and the big-picture style only from API 16.
					Notification.Builder builder = new Notification.Builder(context)
							.setSmallIcon(android.R.drawable.ic_dialog_info)
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(contentIntent)
							.setDeleteIntent(contentIntentDel)
							.setAutoCancel(true)
							.setLargeIcon(logo)
							.setContentTitle(headerText)
							.setContentText(contentText);

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
						builder.setStyle(new Notification.BigPictureStyle().bigPicture(splash));

					// priority
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) builder.setPriority(android.app.Notification.PRIORITY_MAX);	

					// notification channel
					createNotificationChannel(context, builder);

					mNM.cancelAll();
					mNM.notify(NOTIFICATION, builder.build());
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Posts the store promotion. The variant picks the splash and, together with a campaign
	 * offset, the string index. Taps come back as onStoreClick with request code 8, and dismissals
	 * as onStoreCancel with request code 7. Any exception is swallowed without output.
	 */
	private void showStoreRichNotification(android.content.Context context, int variant) {
		try{
			// For this campaign nothing is shown, and no load event is sent, when the store app is
			// already installed.
			if(StaticHelper.STORE_CAMPAIGN != null && 
					(StaticHelper.STORE_CAMPAIGN.equals("Movistar")) && AssetStore.getInstance().isStoreInstalled(context))
				return;
			
			try {
				Analytics.getInstance().trackEvent(context, "t|event|ec|store_link|ea|notification|el|load");
			} catch (Throwable t) {
				t.printStackTrace();
			}

			int smallIcon = 0;
			try {
				// getIdentifier gives 0 when the drawable is missing, and that 0 is still passed
				// as the small icon below.
				smallIcon = context.getResources().getIdentifier("fast_custom_not", "drawable", context.getPackageName());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			int vodafoneColor = 0xffe60000;
			// Variant 0 uses splash1; any other value switches to splash2.
			String splashStr = "additional_game_assets/splash1.bin";
			
			if(variant != 0){
				splashStr = "additional_game_assets/splash2.bin";
			}

			// notification
			int i = variant;
			
			// The string index is the variant plus a campaign offset. Variant 1 under the campaign
			// that adds 21 reads entry 22 past each base.
			if(StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Movistar")) i+= 6;	
			if(StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Orange ES")) i+= 21;	
			String headerText = AlarmStrings.text(AlarmStrings.STORE_TITLE_BASE + i, context);
			
			String contentText = AlarmStrings.text(AlarmStrings.STORE_TEXT_BASE + i, context);													
			
			String buttonText = AlarmStrings.text(AlarmStrings.STORE_BUTTON_BASE + i, context);													

			Intent intentDel = new Intent(context, NotifyBroadCast.class);
			intentDel.putExtra("onStoreCancel", true);
			PendingIntent contentIntentDel = PendingIntents.create(context, 7, intentDel,PendingIntent.FLAG_UPDATE_CURRENT);		// onStoreCancel

			Intent intent = new Intent(context, NotifyBroadCast.class);
			intent.putExtra("onStoreClick", true);
			PendingIntent contentIntent = PendingIntents.create(context, 8, intent,PendingIntent.FLAG_UPDATE_CURRENT); 	// onStoreClick

			// big icon, big splash
			byte[] iconData = AssetStore.getInstance().readAsset(context, "additional_game_assets/big_icon.bin");
			Bitmap logo = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);

			byte[] splashData = AssetStore.getInstance().readAsset(context, splashStr);
			Bitmap splash = BitmapFactory.decodeByteArray(splashData, 0, splashData.length);

			try{
				if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION NotificationCompat try");

				// First attempt: framework builder with the action button and big-picture style.
				Notification.Action action = new Notification.Action.Builder(0, buttonText, contentIntent).build();
				
				Notification.Builder builder = new Notification.Builder(context)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(contentIntent)
						.setDeleteIntent(contentIntentDel)
						.setAutoCancel(true)
						.setContentTitle(headerText)
						.setContentText(contentText)
						.setLargeIcon(logo)
						.addAction(action)
						.setStyle(new Notification.BigPictureStyle().bigPicture(splash));

				// Per-campaign tint colors apply only from API 21; other campaigns keep the
				// default color.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Vodafone ES")){
					builder.setColor(vodafoneColor);
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Movistar")){
					builder.setColor(0xff00a9e0);
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Orange ES")){
					builder.setColor(0xffff7900);
				}
				
				// From API 26 the small icon is passed as an Icon built from the resource id.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					builder.setSmallIcon(Icon.createWithResource(context, smallIcon));	
				}else{
					builder.setSmallIcon(smallIcon);	
				}
				
				// priority
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) builder.setPriority(android.app.Notification.PRIORITY_MAX);			

				// notification channel
				createNotificationChannel(context, builder);

				mNM.cancelAll();
				mNM.notify(NOTIFICATION, builder.build());
			}catch(Throwable t){
				if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION NotificationCompat fails.. Notification.Builder with style try");
				t.printStackTrace();

				try{
					NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, buttonText, contentIntent).build();

					// The support-library fallback takes the small icon id directly on every API
					// level.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setDefaults(Notification.DEFAULT_ALL)
							.setSmallIcon(smallIcon)
							.setContentIntent(contentIntent)
							.setDeleteIntent(contentIntentDel)
							.setAutoCancel(true)
							.setLargeIcon(logo)
							.setContentTitle(headerText)
							.setContentText(contentText)
							.addAction(action)
							.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(splash));

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Vodafone ES")){
						builder.setColor(vodafoneColor);
					}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Movistar")){
						builder.setColor(0xff00a9e0);
					}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StaticHelper.STORE_CAMPAIGN != null && StaticHelper.STORE_CAMPAIGN.equals("Orange ES")){
						builder.setColor(0xffff7900);
					}
					
					// priority
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) builder.setPriority(android.app.Notification.PRIORITY_MAX);		

					// notification channel
					createNotificationChannel(context, builder);

					mNM.cancelAll();
					mNM.notify(NOTIFICATION, builder.build());
				}catch(Throwable t2){
					if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION  Notification.Builder with style fails.. Notification.Builder straight try");
					t2.printStackTrace();

					Notification.Builder builder = new Notification.Builder(context)
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(contentIntent)
							.setDeleteIntent(contentIntentDel)
							.setAutoCancel(true)
							.setLargeIcon(logo)
							.setContentTitle(headerText)
							.setContentText(contentText);

					// Last attempt: no action button, and the style only from API 16.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
						builder.setStyle(new Notification.BigPictureStyle().bigPicture(splash));


					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						builder.setSmallIcon(Icon.createWithResource(context, smallIcon));	
					}else{
						builder.setSmallIcon(smallIcon);	
					}

					// priority
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) builder.setPriority(android.app.Notification.PRIORITY_MAX);		

					// notification channel
					createNotificationChannel(context, builder);

					mNM.cancelAll();
					mNM.notify(NOTIFICATION, builder.build());
				}
			}
		}catch(Throwable t){
		}
	}

	/**
	 * Dispatches on the first true boolean extra, in this fixed order: the four store and
	 * quick-play answers, then the two reminder taps. Only when none is set is the intent a
	 * trigger that shows a notification.
	 */
	@Override
	public void onReceive(android.content.Context context, Intent intent) {
		if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onReceive start ");

		// Runs before any branch because every handler reads StaticHelper values.
		StaticHelper.setup(context);

		if(intent != null && intent.hasExtra("onStoreCancel") &&
				intent.getBooleanExtra("onStoreCancel", false)){	// onStoreCancel
			onStoreCancel(context);
			return;
		}else if(intent != null && intent.hasExtra("onQuickCancel") &&
				intent.getBooleanExtra("onQuickCancel", false)){	// onQuickCancel
			onQuickCancel(context);
			return;
		}else if(intent != null && intent.hasExtra("onStoreClick") &&
				intent.getBooleanExtra("onStoreClick", false)){	// onStoreClick
			onStoreClick(context);
			return;
		}else if(intent != null && intent.hasExtra("onQuickClick") &&
				intent.getBooleanExtra("onQuickClick", false)){	// onQuickClick
			onQuickClick(context, intent.getIntExtra("id", 0));
			return;
		}else if(intent != null && intent.hasExtra("onGmgClick") 
				&& intent.getBooleanExtra("onGmgClick", false)){
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onGmgClick");
			onGmgClick(context, intent.getStringExtra("msg"), intent.getIntExtra("dataTime", 0));
			return;
		}else if(intent != null && intent.hasExtra("onGetBackClick") 
				&& intent.getBooleanExtra("onGetBackClick", false)){
			onGetBackClick(context, intent.getStringExtra("msg"), intent.getIntExtra("dataTime", 0));
			return;
		}else{
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onReceive not an answer");
			
			// These fields and mNM must be set here, because the show methods read them instead of
			// the intent.
			IsGMG = intent.getBooleanExtra("IsGMG", false);
			dataTime = intent.getIntExtra("dataTime", 0);

			int storeOffset = intent.getIntExtra("storeOffset", 0);
			boolean IsStore = intent.getBooleanExtra("IsStore", false);
			boolean IsQuick = intent.getBooleanExtra("IsQuick", false);
			int id = intent.getIntExtra("id", 0); 
			
			if(StaticHelper.DEBUG_NOTIFICATION) System.out.println("FAST NOTIFICATION onReceive IsGMG " + IsGMG + " dataTime " + dataTime);

			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// IsStore takes precedence over IsQuick, and with neither set the plain reminder is
			// shown. storeOffset becomes the store variant and id the quick-play id.
			if(IsStore){
				showStoreRichNotification(context, storeOffset);
			}else if(IsQuick){
				showQuickRichNotification(context, id);
			}else{
				showNotification(context);
			}
		}
	}
}

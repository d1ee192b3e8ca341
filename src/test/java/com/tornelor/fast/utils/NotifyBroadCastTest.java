/*
 * Drives the NotifyBroadCast receiver under Robolectric. Each test sets the shared StaticHelper
 * fields and delivers a broadcast whose extras pick the kind of notification. It then reads what
 * was posted under id 1000 and fires that notification's PendingIntents. Finally it checks the
 * activity that started and the analytics hits it waits for with awaitHit. Every helper that sends
 * something idles the main looper afterwards, so queued broadcasts and activity starts have run
 * before the assertions read their effects.
 */
package com.tornelor.fast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tornelor.fast.GameTestBase;
import com.tornelor.fast.activities.LaunchActivity;
import com.tornelor.fast.activities.MoreGamesAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotifyBroadCastTest extends GameTestBase {

    private static final String STORE_URL = "https://store.example/app?id=7";
    private static final String LABEL_TWICE_ENCODED = "The%2BGame";

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a broadcast to the receiver as an alarm would, and returns what it posted. */
    private Notification alarm(Intent extras) {
        // The intent names the receiver class directly. Idling is needed because the broadcast is
        // only queued on the main looper until then. Lookup by id 1000 gives null when nothing was
        // posted, which the hidden-notification test relies on.
        app.sendBroadcast(new Intent(app, NotifyBroadCast.class).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        return notifications().getNotification(1000);
    }

    private static Intent extras() {
        // An empty intent serves only as a carrier of extras; alarm copies them into the real
        // broadcast with putExtras.
        return new Intent();
    }

    private static void send(PendingIntent pendingIntent) throws Exception {
        // Idling the looper lets the broadcast or activity start behind the PendingIntent happen
        // before the test looks for it.
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call consumes one recorded start, so successive calls walk through the starts in
        // order and give null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private String string(String name) {
        // Strings are looked up by resource name so the case table can list names such as
        // alarm_107. getIdentifier gives 0 for an unknown name, and getString then throws.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing key into "null" instead of throwing, so a wrong
        // notification fails as an ordinary assertion.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private void installStore(String pkg) {
        // Registers pkg.Main as a MAIN/LAUNCHER activity in the shadow package manager, so a
        // launch lookup for that package now finds something.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void getBackReminderIsPostedAndItsClickStartsTheApp() throws Exception {
        // IsGMG false with dataTime 3 gives the get_back reminder on channel FAST_0, and the 3
        // comes back as the hit's ev value.
        Notification reminder = alarm(extras().putExtra("IsGMG", false).putExtra("dataTime", 3));
        assertEquals("FAST_0", reminder.getChannelId());
        assertEquals(string("alarm_default"), text(reminder, Notification.EXTRA_TEXT));
        assertNotNull(reminder.getLargeIcon());
        awaitHit("ec", "notification", "ea", "show", "el", "get_back", "ev", "3");

        send(reminder.contentIntent);
        Intent started = nextStarted();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        // With a default of true, this passes only if the extra is present and set to false.
        assertFalse(started.getBooleanExtra("fromNotification", true));
        // After the click, no notification is left in the manager.
        assertEquals(0, notifications().size());
        awaitHit("ec", "notification", "ea", "click", "el", "get_back", "ev", "3");
    }

    @Test
    public void moreGamesReminderIsPostedAndItsClickOpensTheMoreGamesScreen() throws Exception {
        Notification reminder = alarm(extras().putExtra("IsGMG", true).putExtra("dataTime", 4));
        assertEquals(string("alarm_gmg"), text(reminder, Notification.EXTRA_TEXT));
        awaitHit("ea", "show", "el", "gmg", "ev", "4");

        send(reminder.contentIntent);
        Intent started = nextStarted();
        assertEquals(MoreGamesAct.class.getName(), started.getComponent().getClassName());
        // Here the default is false, so the extra must be present and true.
        assertTrue(started.getBooleanExtra("fromNotification", false));
        awaitHit("ea", "click", "el", "gmg", "ev", "4");
    }

    @Test
    public void funpointsTextReplacesTheDefaultButNotTheMoreGamesText() {
        // FUNPOINTS is only read when the notification is built, so the two alarms below see it
        // without any restart.
        StaticHelper.FUNPOINTS = true;
        assertEquals(string("alarm_funpoints"), text(alarm(extras()), Notification.EXTRA_TEXT));
        assertEquals(string("alarm_gmg"), text(alarm(extras().putExtra("IsGMG", true)), Notification.EXTRA_TEXT));
    }

    @Test
    public void storeNotificationIsPostedAndItsClickOpensTheStoreUrlAndItsDismissalIsTracked() throws Exception {
        StaticHelper.STORE_CAMPAIGN = "Orange ES";
        StaticHelper.STORE_URL = STORE_URL;
        // Orange ES with storeOffset 1 picks the 122/222/322 strings, against 121 for offset 0 in
        // the campaign table below.
        Notification store = alarm(extras().putExtra("IsStore", true).putExtra("storeOffset", 1));
        assertEquals(string("alarm_122"), text(store, Notification.EXTRA_TITLE));
        assertEquals(string("alarm_222"), text(store, Notification.EXTRA_TEXT));
        assertEquals(string("alarm_322"), String.valueOf(store.actions[0].title));
        assertEquals(0xffff7900, store.color);
        assertEquals(app.getResources().getIdentifier("fast_custom_not", "drawable", app.getPackageName()), store.getSmallIcon().getResId());
        awaitHit("ec", "store_link", "el", "load");

        send(store.contentIntent);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The referrer is appended as one percent-encoded value, which is why its '=' and '&' show
        // as %3D and %26. The label inside it is the constant named twice encoded.
        assertEquals(STORE_URL + "&referrer=utm_source%3D" + LABEL_TWICE_ENCODED
                + "%26utm_medium%3Dnotification%26utm_campaign%3Dstore_checker", started.getDataString());
        awaitHit("ec", "store_link", "el", "click");

        // Dismissing the notification fires its deleteIntent, which is tracked separately from the
        // click as a close.
        send(store.deleteIntent);
        awaitHit("ec", "store_link", "ea", "notification", "el", "close");
    }

    @Test
    public void campaignsShiftTheStoreTextsAndPickTheirColourAndSplash() {
        // Title names jump per campaign and shift by storeOffset: Movistar gives 106 at offset 0
        // and 107 at offset 1. A colour of 0 is Notification.COLOR_DEFAULT, meaning no campaign
        // colour was set.
        Object[][] cases = {
                // campaign, storeOffset, title, colour
                {null, 0, "alarm_100", 0},
                {"Vodafone ES", 1, "alarm_101", 0xffe60000},
                {"Movistar", 0, "alarm_106", 0xff00a9e0},
                {"Movistar", 1, "alarm_107", 0xff00a9e0},
                {"Orange ES", 0, "alarm_121", 0xffff7900},
        };
        for (Object[] c : cases) {
            StaticHelper.STORE_CAMPAIGN = (String) c[0];
            // Each alarm reuses id 1000, so the new notification replaces the previous one and
            // this iteration reads its own.
            Notification store = alarm(extras().putExtra("IsStore", true).putExtra("storeOffset", (int) c[1]));
            assertEquals(string((String) c[2]), text(store, Notification.EXTRA_TITLE));
            assertEquals((int) c[3], store.color);
            // The big picture's top-left pixel depends only on the offset. For example, offset 1
            // gives 0xffd81b60 whatever the campaign.
            int splash = (int) c[1] == 0 ? 0xff3949ab : 0xffd81b60;
            assertEquals(splash, ((Bitmap) store.extras.get(Notification.EXTRA_PICTURE)).getPixel(0, 0));
        }
    }

    @Test
    public void storeAppInstalledHidesTheMovistarNotificationAndTakesTheClick() throws Exception {
        StaticHelper.STORE_URL = STORE_URL;
        StaticHelper.STORE_CAMPAIGN = "Movistar";
        StaticHelper.STORE_PKG = "com.example.gamestore";

        Notification store = alarm(extras().putExtra("IsStore", true));
        assertNotNull(store);
        send(store.contentIntent);
        // For Movistar the store URL gets a query of its own rather than the referrer used by the
        // Orange ES test.
        assertEquals(STORE_URL + "?cs=android&um=banner_app&cm=notification&gt=" + LABEL_TWICE_ENCODED, nextStarted().getDataString());

        installStore("com.example.gamestore");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertNull(alarm(extras().putExtra("IsStore", true)));
        // The old PendingIntent is fired again after the install, so the click decides between the
        // store app and the URL at click time, not when the notification was posted.
        send(store.contentIntent);
        assertEquals("com.example.gamestore", nextStarted().getComponent().getPackageName());

        StaticHelper.STORE_URL = null;
        send(store.contentIntent);
        // With the store app installed but STORE_URL cleared, the click starts no activity at all.
        assertNull(nextStarted());
    }

    @Test
    public void quickNotificationsClickIntoLaunchActivityWhichShowsTheirPageAfterTheGate() throws Exception {
        String page = "file:///android_asset/additional_game_assets/quickplay/store.html?g=";
        // Quick notifications pick their texts and picture by id: 1 gives the 403/404/405 strings
        // and 0 gives the 400 title.
        Notification crossy = alarm(extras().putExtra("IsQuick", true).putExtra("id", 1));
        assertEquals(string("alarm_403"), text(crossy, Notification.EXTRA_TITLE));
        assertEquals(string("alarm_404"), text(crossy, Notification.EXTRA_TEXT));
        assertEquals(string("alarm_405"), String.valueOf(crossy.actions[0].title));
        assertNotNull(crossy.extras.get(Notification.EXTRA_PICTURE));

        Notification tunnel = alarm(extras().putExtra("IsQuick", true).putExtra("id", 2));
        Notification forced = alarm(extras().putExtra("IsQuick", true).putExtra("id", 0));
        assertEquals(string("alarm_400"), text(forced, Notification.EXTRA_TITLE));

        // each id keeps its own extras
        send(forced.contentIntent);
        // The clicks are sent in the reverse order from the posting order. A click that picked up
        // the latest posted extras would therefore show up here.
        Intent started = nextStarted();
        assertTrue(started.getBooleanExtra("quickPlay", false));
        // Id 0 carries quickPlay and forcedPage 3 instead of a url extra.
        assertEquals(3, started.getIntExtra("forcedPage", 0));
        send(tunnel.contentIntent);
        assertEquals(page + "tunnel", nextStarted().getStringExtra("url"));
        send(crossy.contentIntent);
        started = nextStarted();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page + "crossy", started.getStringExtra("url"));

        // Seeds the app's preferences under its package name with the values this test needs for
        // LaunchActivity to load the page. d is set 3,600,000 ms (one hour) ahead of now.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("LT", 1).putString("code", "1").putLong("d", System.currentTimeMillis() + 3600000).commit();
        // The activity is built from the intent the click produced, so the url extra it receives
        // is the one asserted above.
        Activity game = Robolectric.buildActivity(LaunchActivity.class, started).setup().get();
        // The page is expected in a WebView that is the first child of the content view.
        WebView shown = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page + "crossy", shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void extrasAreDispatchedCancelFirstThenClickThenStoreBeforeQuick() throws Exception {
        StaticHelper.STORE_URL = STORE_URL;
        // With both flags set, only the close hit is expected and no activity starts, so the
        // cancel branch runs and the click branch is skipped.
        alarm(extras().putExtra("onStoreCancel", true).putExtra("onStoreClick", true));
        awaitHit("ec", "store_link", "el", "close");
        assertNull(nextStarted());

        // With both IsStore and IsQuick set, the title is the store default alarm_100 rather than
        // a quick title.
        Notification both = alarm(extras().putExtra("IsStore", true).putExtra("IsQuick", true).putExtra("id", 1));
        assertEquals(string("alarm_100"), text(both, Notification.EXTRA_TITLE));
    }

    @Test
    public void getBackAndMoreGamesRemindersKeepTheirClicksApart() throws Exception {
        // Both reminders share dataTime 3. The first one's click must still open LaunchActivity
        // after the more-games reminder has been posted.
        Notification getBack = alarm(extras().putExtra("dataTime", 3));
        alarm(extras().putExtra("IsGMG", true).putExtra("dataTime", 3));
        send(getBack.contentIntent);
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

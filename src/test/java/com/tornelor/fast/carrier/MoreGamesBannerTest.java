/*
 * Checks the more games banner on a real activity under Robolectric. It covers when the banner
 * attaches, its four child views, the delayed list load and the open and close animation. It also
 * covers the taps and the hits they send, the strip's colours, the list query, how list links
 * open, and the layout against the right edge. Launches go through LaunchActivity with a stored
 * login valid for an hour, so the gate goes straight to the game. Other tests attach the banner to
 * a bare Activity.
 */
package com.tornelor.fast.carrier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tornelor.fast.GameTestBase;
import com.tornelor.fast.activities.LaunchActivity;
import com.tornelor.fast.activities.MoreGamesAct;
import com.tornelor.fast.utils.StaticHelper;

import org.junit.Test;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MoreGamesBannerTest extends GameTestBase {

    /**
     * channel=null because MON_CHANNEL defaults to null and ends up in the query as that text;
     * package is the package of the app under test.
     */
    private static final String LIST = "https://gmg.portal.example/getmore/indexlist?channel=null&package=com.Galromex.Game&lang=en";

    /**
     * Each call launches a new LaunchActivity and so raises the stored launch count by one; the
     * preferences persist within a test.
     */
    private ActivityController<LaunchActivity> launchPastTheGate() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("LT", 1).putString("code", "1").putLong("d", System.currentTimeMillis() + 3600000).commit();
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The banner: strip, handle, close button and list, in that order. */
    private static RelativeLayout banner(Activity activity) {
        ViewGroup content = content(activity);
        // The banner is the content view's last child, which still holds after it has been brought
        // to the front.
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private static WebView list(Activity activity) {
        return (WebView) banner(activity).getChildAt(3);
    }

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int dim(RelativeLayout banner) {
        // 0x88000000 while the banner is open and 0 while it is closed, as the tests assert.
        return ((ColorDrawable) banner.getBackground()).getColor();
    }

    @Test
    public void bannerOverTheGameLoadsTheListOpensClosesAndTracksTaps() throws Exception {
        LaunchActivity activity = launchPastTheGate().get();
        RelativeLayout banner = banner(activity);
        // Four children: strip, handle, close button and list.
        assertEquals(4, banner.getChildCount());
        // The list loads only after a delay; a second of looper time brings it in.
        advance(1000);
        assertEquals(LIST, shadowOf(list(activity)).getLastLoadedUrl());

        // After MORE_GAME_ANIM_DELAY_START the banner opens by itself, with the list visible and
        // the background dimmed. MORE_GAME_ANIM_DELAY_END later it closes again.
        advance(StaticHelper.MORE_GAME_ANIM_DELAY_START);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(0x88000000, dim(banner));
        advance(StaticHelper.MORE_GAME_ANIM_DELAY_END);
        assertEquals(0, dim(banner));

        // A handle tap opens it and sends ec=Banner, ea=open, and a tap on the banner itself
        // closes it with ea=close. The close button removes it with ea=remove, leaving only the
        // UnityPlayer.
        banner.getChildAt(1).performClick();
        assertEquals(0x88000000, dim(banner));
        awaitHit("ec", "Banner", "ea", "open");
        banner.performClick();
        assertEquals(0, dim(banner));
        awaitHit("ec", "Banner", "ea", "close");
        banner.getChildAt(2).performClick();
        assertEquals(1, content(activity).getChildCount());
        awaitHit("ec", "Banner", "ea", "remove");
    }

    @Test
    public void moreGamesScreenShowsTheList() {
        MoreGamesAct activity = Robolectric.buildActivity(MoreGamesAct.class).setup().get();
        advance(1000);
        assertEquals(LIST, shadowOf(list(activity)).getLastLoadedUrl());
    }

    @Test
    public void blocksAndOfflineLeaveNothingAttached() throws Exception {
        // Each setting alone, at its blocking value, keeps the banner off the screen: an X or
        // anchor of -1, or either block flag.
        String[] settings = {"MORE_GAME_X", "MORE_GAME_ANCHOR", "BLOCK_GMG", "ENGINE_BLOCK_GMG"};
        Object[] blocking = {-1, -1, true, true};
        for (int i = 0; i < settings.length; i++) {
            Field setting = StaticHelper.class.getField(settings[i]);
            Object before = setting.get(null);
            setting.set(null, blocking[i]);
            Activity host = host();
            new MoreGamesBanner().attachToActivity(host, false);
            assertEquals(settings[i], 0, content(host).getChildCount());
            // Restored at once so each case tests one setting, since GameTestBase restores only
            // before the next test.
            setting.set(null, before);
        }
        // Being offline also leaves nothing attached.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity host = host();
        new MoreGamesBanner().attachToActivity(host, false);
        assertEquals(0, content(host).getChildCount());
    }

    @Test
    public void bannerWaitsForTheLaunchCountToReachShowAfter() {
        StaticHelper.MORE_GAME_SHOW_AFTER = 2;
        // With MORE_GAME_SHOW_AFTER 2, the first launch (count 1) shows only the game and the
        // second (count 2) adds the banner.
        assertEquals(1, content(launchPastTheGate().get()).getChildCount());
        assertEquals(2, content(launchPastTheGate().get()).getChildCount());
    }

    @Test
    public void attachingAgainBringsTheSameBannerToTheFront() throws Exception {
        Activity host = host();
        MoreGamesBanner gmg = new MoreGamesBanner();
        gmg.attachToActivity(host, false);
        RelativeLayout banner = banner(host);
        // Attaching the same instance again, with force false or true, moves its existing banner
        // above the newly added view instead of building another one.
        for (boolean force : new boolean[] {false, true}) {
            content(host).addView(new View(host));
            gmg.attachToActivity(host, force);
            assertSame(banner, banner(host));
        }
        // The banner plus the two plain views.
        assertEquals(3, content(host).getChildCount());

        // gradientAnimator is private, so it is read reflectively.
        Field animator = MoreGamesBanner.class.getDeclaredField("gradientAnimator");
        animator.setAccessible(true);
        ValueAnimator closedAnimator = (ValueAnimator) animator.get(gmg);
        WebView closedList = list(host);
        // After the close button and another attach, the old strip animator is stopped and the old
        // list WebView has been destroyed.
        banner.getChildAt(2).performClick();
        gmg.attachToActivity(host, false);
        assertFalse(closedAnimator.isStarted());
        assertTrue(shadowOf(closedList).wasDestroyCalled());
    }

    /**
     * A fresh host per call, so each read reflects the current meta-data and settings; it returns
     * the strip image's gradient colours.
     */
    private int[] gradient() {
        Activity host = host();
        new MoreGamesBanner().attachToActivity(host, false);
        return ((GradientDrawable) ((ImageView) banner(host).getChildAt(0)).getDrawable()).getColors();
    }

    @Test
    public void gradientColoursComeFromMetaDataThenMonThenSettings() {
        // Edits the app's meta-data in place; the banner reads it at each attach.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Colours are accepted both as an int and as colour text.
        meta.putInt("gmg.gradient.start", 0xff112233);
        meta.putInt("gmg.gradient.middle", 0xff445566);
        meta.putString("gmg.gradient.end", "#ff778899");
        assertArrayEquals(new int[] {0xff112233, 0xff445566, 0xff778899}, gradient());

        // With one of the three gmg.gradient keys missing, the other two are not used. With MON
        // on, the wrapper button colour fills all three stops.
        meta.remove("gmg.gradient.middle");
        StaticHelper.MON = true;
        StaticHelper.MON_CHANNEL = "VF-DE-GAMES";
        meta.putString("com.mondiamedia.wrapper.text.color.button", "#ff00ff00");
        assertArrayEquals(new int[] {0xff00ff00, 0xff00ff00, 0xff00ff00}, gradient());

        meta.remove("com.mondiamedia.wrapper.text.color.button");
        // Without that key, this channel gives 0xff871c88 on all three stops.
        assertArrayEquals(new int[] {0xff871c88, 0xff871c88, 0xff871c88}, gradient());

        StaticHelper.MON = false;
        // With MON off, MORE_GAME_GRADIENT_COLORS is used even though gmg.gradient.start and end
        // are still in the meta-data.
        StaticHelper.MORE_GAME_GRADIENT_COLORS = new String[] {"#ff010101", "#ff020202", "#ff030303"};
        assertArrayEquals(new int[] {0xff010101, 0xff020202, 0xff030303}, gradient());

        StaticHelper.MORE_GAME_GRADIENT_COLORS = null;
        // With no source left the stops go from dark grey to black (0xff222222, 0xff111111,
        // 0xff000000), and the same holds with no meta-data at all.
        assertArrayEquals(new int[] {0xff222222, 0xff111111, 0xff000000}, gradient());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertArrayEquals(new int[] {0xff222222, 0xff111111, 0xff000000}, gradient());
    }

    @Test
    public void listQueryTakesMonSettingsReplacementAndReferrer() {
        StaticHelper.MON = true;
        StaticHelper.MON_CHANNEL = "du-games-club";
        StaticHelper.MON_LANG = "ar";
        StaticHelper.MON_SHOPURL = "https://shop.example/";
        // REPLACEURL_BROWSER replaces the list's base url. The query takes its channel from
        // MON_CHANNEL and its lang from MON_LANG over the device language. It adds baseLink from
        // MON_SHOPURL and the encoded stored referrer.
        StaticHelper.REPLACEURL_BROWSER = "http://127.0.0.1:9/list";
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("referrer", "utm_source=tv&utm_medium=ad").commit();
        Activity host = host();
        new MoreGamesBanner().attachToActivity(host, false);
        advance(1000);
        assertEquals("http://127.0.0.1:9/list?channel=du-games-club&package=com.Galromex.Game&lang=ar"
                + "&baseLink=https://shop.example/&referrer=utm_source%3Dtv%26utm_medium%3Dad",
                shadowOf(list(host)).getLastLoadedUrl());
    }

    @Test
    public void linksOpenOutsideAndLoadErrorsShowTheNoConnectionPage() {
        Activity host = host();
        new MoreGamesBanner().attachToActivity(host, false);
        WebView list = list(host);
        WebViewClient client = shadowOf(list).getWebViewClient();
        ShadowActivity shadowHost = shadowOf(host);

        // A web link is consumed and opened outside with startActivityForResult under the request
        // code TYPE_GMGNOT.
        assertTrue(client.shouldOverrideUrlLoading(list, "https://games.example/g1"));
        ShadowActivity.IntentForResult opened = shadowHost.getNextStartedActivityForResult();
        assertEquals("https://games.example/g1", opened.intent.getDataString());
        assertEquals(StaticHelper.TYPE_GMGNOT, opened.requestCode);

        String link = "intent://details?id=g2#Intent;scheme=market;package=com.example.store;"
                + "S.browser_fallback_url=https%3A%2F%2Ffallback.example%2Fg2;end";
        assertTrue(client.shouldOverrideUrlLoading(list, link));
        assertEquals("https://fallback.example/g2", shadowHost.getNextStartedActivityForResult().intent.getDataString());
        // With activity checks on, neither the store nor a browser resolves, so nothing is
        // started, yet the link is still consumed.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(list, link));
        assertNull(shadowHost.getNextStartedActivityForResult());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertTrue(client.shouldOverrideUrlLoading(list, link));
        Intent started = shadowHost.getNextStartedActivity();
        assertEquals("market://details?id=g2", started.getDataString());
        assertEquals("com.example.store", started.getPackage());

        // A load error swaps in the bundled no-connection page with the device language.
        client.onReceivedError(list, -2, "offline", "https://gmg.portal.example/");
        assertEquals("file:///android_asset/additional_game_assets/noconnection.html?lang=en", shadowOf(list).getLastLoadedUrl());
    }

    @Test
    public void rightAnchorLaysOutAlongTheRightEdgeForEachOrientation() {
        StaticHelper.MORE_GAME_ANCHOR = 2;
        ActivityController<LaunchActivity> controller = launchPastTheGate();
        RelativeLayout banner = banner(controller.get());
        // Screen heights 470 and 320 give handle top margins of 188 and 113.
        int[][] expected = {
                // orientation, screen height, handle top margin
                {Configuration.ORIENTATION_PORTRAIT, 470, 470 / 2 - 94 / 2},
                {Configuration.ORIENTATION_LANDSCAPE, 320, 320 / 2 - 94 / 2},
        };
        for (int[] e : expected) {
            Configuration config = new Configuration(controller.get().getResources().getConfiguration());
            config.orientation = e[0];
            // The banner fetched before the loop is laid out again for each orientation.
            controller.configurationChange(config);
            RelativeLayout.LayoutParams handle = (RelativeLayout.LayoutParams) banner.getChildAt(1).getLayoutParams();
            assertEquals(RelativeLayout.TRUE, handle.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
            assertEquals(e[2], handle.topMargin);
            assertEquals(0, handle.leftMargin);
            RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) banner.getChildAt(2).getLayoutParams();
            // 48 - 24 + 5 = 29. The close button sits 70 below the handle, at 258 in portrait and
            // 183 in landscape.
            assertEquals(48 - 24 + 5, close.rightMargin);
            assertEquals(e[2] + 70, close.topMargin);
            ViewGroup.LayoutParams page = banner.getChildAt(3).getLayoutParams();
            // The list is 82 wide and as tall as the screen in each orientation.
            assertEquals(82, page.width);
            assertEquals(e[1], page.height);
        }
    }
}

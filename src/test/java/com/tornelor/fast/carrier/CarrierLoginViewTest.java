/*
 * Drives the carrier login gate through LaunchActivity against the local server, which is told
 * which codes are paid until a date or refused with a status. Page messages are delivered by
 * calling the bridge's androidMsg directly. Outcomes are read from the WebView's last loaded url
 * and last evaluated script, the screen's first content child, and the three preference keys the
 * gate keeps: LT, code and d.
 */
package com.tornelor.fast.carrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tornelor.fast.GameTestBase;
import com.tornelor.fast.activities.LaunchActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.Locale;

public class CarrierLoginViewTest extends GameTestBase {

    /**
     * Base of every login page url; each test appends the query it expects.
     */
    private static final String PAGES = "https://drm.content-gate.example/telecoming//index.html";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static View screen(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Acts as the page's JavaScript, handing the JSON message to the bridge registered as
     * "JSInterface".
     */
    private static void page(WebView webView, String json) {
        ((CarrierLoginView.JsBridge) shadowOf(webView).getJavascriptInterface("JSInterface")).androidMsg(json);
    }

    private static void sendCode(WebView webView, String code) {
        page(webView, "{\"action\":\"sendCode\",\"code\":\"" + code + "\"}");
    }

    private static void awaitScript(WebView webView, String script) throws InterruptedException {
        // Exact match against the last evaluated script, polled until it appears.
        await(script, () -> script.equals(shadowOf(webView).getLastEvaluatedJavascript()));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Writes a stored login as the gate leaves it after a first success: LT 1, the code and its
     * expiry in milliseconds.
     */
    private void storeLogin(String code, long validUntil) {
        prefs().edit().putInt("LT", 1).putString("code", code).putLong("d", validUntil).commit();
    }

    @Test
    public void paidCodeShowsSuccessThenTheGameWithTheBanner() throws Exception {
        long now = System.currentTimeMillis();
        server.markPaid("4711", new Date(now + 30 * DAY));
        LaunchActivity activity = launch();
        WebView login = (WebView) screen(activity);
        // With no stored login the first screen is the login page; lang follows the device
        // language, en by default.
        assertEquals(PAGES + "?lang=en&gameName=test", shadowOf(login).getLastLoadedUrl());

        sendCode(login, "4711");
        awaitScript(login, "showSuccess()");
        assertEquals(1, prefs().getInt("LT", 0));
        assertEquals("4711", prefs().getString("code", null));
        // The expiry comes from the server's date 30 days ahead; one day of slack absorbs the
        // delay.
        assertTrue(prefs().getLong("d", 0) > now + 29 * DAY);

        // The game replaces the login page after a delay, and the banner then sits over the
        // UnityPlayer, giving two children.
        advance(1000);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals("banner over the game", 2, content.getChildCount());
    }

    @Test
    public void refusedCodesShowTheFailIdOfTheirStatusAndNoGame() throws Exception {
        server.refuse("2000", 2);
        server.refuse("3000", 3);
        server.refuse("7000", 7);
        LaunchActivity activity = launch();
        WebView login = (WebView) screen(activity);
        // Each case is a code and its expected failId: an unknown code gives 0, and refusal
        // statuses 2, 3 and 7 give 1, 2 and 4.
        String[][] cases = {{"1000", "0"}, {"2000", "1"}, {"3000", "2"}, {"7000", "4"}};
        for (String[] c : cases) {
            sendCode(login, c[0]);
            awaitScript(login, "showFailed(" + c[1] + ")");
        }
        // A refused code keeps the login page up and stores nothing.
        assertEquals(login, screen(activity));
        assertEquals(0, prefs().getInt("LT", 0));
    }

    @Test
    public void firstLoginNeedsStatus5() throws Exception {
        server.markPaid("55", new Date(System.currentTimeMillis() + DAY));
        // The first submit of the paid code is accepted.
        WebView first = (WebView) screen(launch());
        sendCode(first, "55");
        awaitScript(first, "showSuccess()");

        // the gate now answers 2 (already active): not a first login
        prefs().edit().clear().commit();
        WebView again = (WebView) screen(launch());
        sendCode(again, "55");
        // Without a stored login, the already-active code is refused with failId 1, the same
        // failId as refusal status 2.
        awaitScript(again, "showFailed(1)");
        assertEquals(0, prefs().getInt("LT", 0));
    }

    @Test
    public void expiredLoginIsCheckedAgainAndAcceptedWithStatus5Or2() throws Exception {
        long now = System.currentTimeMillis();
        server.markPaid("77", new Date(now + DAY));
        // Both launches re-check the expired login with the server and end in the game with LT 2
        // and a later expiry.
        for (int launches = 1; launches <= 2; launches++) {
            storeLogin("77", now - 1000);
            LaunchActivity activity = launch();
            // The re-check goes over the network, so the game is awaited rather than checked at
            // once.
            await("game", () -> screen(activity) instanceof UnityPlayer);
            assertEquals(2, prefs().getInt("LT", 0));
            assertTrue(prefs().getLong("d", 0) > now);
        }
    }

    @Test
    public void expiredLoginIsCheckedSilentlyAndShowsFailureWhenPastOrRefused() throws Exception {
        long now = System.currentTimeMillis();
        server.markPaid("88", new Date(now - DAY));
        // A paid code past its date gives failId 2; an unknown code gives 0.
        String[][] cases = {{"88", "2"}, {"99", "0"}};
        for (String[] c : cases) {
            storeLogin(c[0], now - 1000);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A plain Activity and a null listener isolate the view the gate adds by itself.
            new CarrierLoginView().start(activity, null);
            WebView login = (WebView) screen(activity);
            // Until the answer arrives the WebView is hidden and has loaded nothing, so the
            // re-check is silent.
            assertEquals(View.INVISIBLE, login.getVisibility());
            assertEquals(null, shadowOf(login).getLastLoadedUrl());
            await("failure page", () -> login.getVisibility() == View.VISIBLE);
            // A failure shows the failed page with its failId instead of the login form.
            assertEquals(PAGES + "?lang=en&type=failed&failId=" + c[1], shadowOf(login).getLastLoadedUrl());
        }
    }

    @Test
    public void storedUnexpiredLoginGoesStraightToTheGame() {
        storeLogin("12", System.currentTimeMillis() + DAY);
        // An unexpired stored login shows the game at once, with no network wait.
        assertTrue(screen(launch()) instanceof UnityPlayer);
    }

    @Test
    public void pageActionsRetryCloseAndErrors() throws Exception {
        LaunchActivity activity = launch();
        WebView login = (WebView) screen(activity);

        // Loading about:blank first makes the retry's reload of the login page observable.
        login.loadUrl("about:blank");
        page(login, "{\"action\":\"retry\"}");
        // Runs the work the retry posts to the main looper.
        advance(0);
        assertEquals(PAGES + "?lang=en&gameName=test", shadowOf(login).getLastLoadedUrl());

        // An unknown action, text that is not JSON and an empty code all end in showFailed(4).
        String[] errors = {"{\"action\":\"dance\"}", "not json", "{\"action\":\"sendCode\",\"code\":\"\"}"};
        for (String message : errors) {
            // Resets the last evaluated script, so each awaitScript waits for a fresh
            // showFailed(4) instead of matching the previous one.
            login.evaluateJavascript("reset()", null);
            page(login, message);
            awaitScript(login, "showFailed(4)");
        }

        page(login, "{\"action\":\"close\"}");
        // The close action reaches onClose, which finishes LaunchActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheBundledPage() throws Exception {
        // No active network makes the gate use the bundled offline page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = "file:///android_asset/additional_game_assets/offline.html";
        WebView login = (WebView) screen(launch());
        assertEquals(offline, shadowOf(login).getLastLoadedUrl());

        page(login, "{\"action\":\"retry\"}");
        // Offline, retry only asks the page to show its login form again.
        awaitScript(login, "javascript:showLogin()");

        login.loadUrl("about:blank");
        // A code sent while offline brings the offline page back; the blank page above makes that
        // reload visible.
        sendCode(login, "1000");
        await("offline page", () -> offline.equals(shadowOf(login).getLastLoadedUrl()));
    }

    @Test
    public void pagesTakeTheDeviceLanguageWhenFrenchArabicOrEnglish() {
        Locale before = Locale.getDefault();
        try {
            // Each case is a device language and the expected lang: fr and ar pass through, and
            // others such as de fall back to en.
            String[][] cases = {{"fr", "fr"}, {"ar", "ar"}, {"de", "en"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0]));
                assertEquals(PAGES + "?lang=" + c[1] + "&gameName=test", shadowOf((WebView) screen(launch())).getLastLoadedUrl());
            }
        } finally {
            // Restores the locale so later tests see en again.
            Locale.setDefault(before);
        }
    }
}

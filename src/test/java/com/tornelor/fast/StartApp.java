/*
 * Launches LaunchActivity against the local server and prints the content view tree, with each
 * WebView's last loaded url and last evaluated script. When a code is given, it calls the login
 * page's JavaScript bridge directly, waits for the gate to answer, lets delayed work run and
 * prints the screen again. It ends by listing the analytics hits the server received.
 */
package com.tornelor.fast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tornelor.fast.activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * The README's start command, not a test (the default test run leaves it out): starts
 * LaunchActivity under Robolectric with the stand-in server and prints what the screen shows.
 * With -Dcode=..., the login page sends that code to the gate, as its form would.
 */
public class StartApp extends GameTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + server.url());
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        print(activity);
        String code = System.getProperty("code");
        if (code != null) {
            // The gate's login WebView is the first child of the content view.
            WebView login = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            Object bridge = shadowOf(login).getJavascriptInterface("JSInterface");
            // Looked up by name on the object registered as "JSInterface". setAccessible lets the
            // call through whatever the bridge class's visibility.
            Method androidMsg = bridge.getClass().getMethod("androidMsg", String.class);
            androidMsg.setAccessible(true);
            System.out.println("the page sends code " + code);
            // The code is pasted into the JSON as it is, so it must not contain quotes or
            // backslashes.
            androidMsg.invoke(bridge, "{\"action\":\"sendCode\",\"code\":\"" + code + "\"}");
            // Done when the page got a script such as showSuccess() or showFailed(n), or when the
            // login view was taken off the screen.
            await("the gate's answer", () -> shadowOf(login).getLastEvaluatedJavascript() != null || login.getParent() == null);
            // Lets the delayed switch from the success page to the game run.
            advance(1000);
            print(activity);
        }
        // Hits are posted from background threads; the pause gives them time to arrive before they
        // are listed.
        Thread.sleep(500);
        System.out.println("hits at the collector: " + server.hits());
    }

    private static void print(Activity activity) {
        System.out.println("== screen of " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks the tree depth first, with two more spaces of indent per level, marking views that are
     * not VISIBLE.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
            String script = shadowOf((WebView) view).getLastEvaluatedJavascript();
            if (script != null) line += " script=" + script;
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Loads the settings, bumps a stored launch counter, then hands control to the carrier login gate.
 * Only the gate's success callback puts anything on screen, and its close callback ends the
 * activity. On success the screen is either a JavaScript-enabled WebView for an intent "url"
 * extra, or the Unity player with the more games banner over it. Later orientation changes are
 * passed on to that banner.
 */
package com.tornelor.fast.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.tornelor.fast.carrier.CarrierLoginView;
import com.tornelor.fast.carrier.MoreGamesBanner;
import com.tornelor.fast.listener.ResultListener;
import com.tornelor.fast.utils.StaticHelper;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher: counts the launch, runs the carrier login gate, then shows the game with the more
 * games banner, or the page of a quick-play notification's "url" extra.
 */
public class LaunchActivity extends Activity {

    private MoreGamesBanner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the gate and the banner, which read the StaticHelper settings it fills
        // in.
        StaticHelper.setup(this);
        SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // The counter goes up by one per onCreate, from 0 to 1 on the first launch.
        // MoreGamesBannerTest shows the banner only appearing once the counter reaches
        // MORE_GAME_SHOW_AFTER.
        prefs.edit().putInt("MORE_GAMES_TIME", prefs.getInt("MORE_GAMES_TIME", 0) + 1).apply();

        new CarrierLoginView().start(this, new ResultListener() {
            @Override
            public void onSuccess() {
                // The gate can report success after a network answer on a background thread, so
                // the view swap is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGame();
                    }
                });
            }

            @Override
            public void onClose() {
                // The page's close message ends up here and finishes the launcher.
                finish();
            }
        });
    }

    private void showGame() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            WebView page = new WebView(this);
            page.getSettings().setJavaScriptEnabled(true);
            setContentView(page);
            page.loadUrl(url);
            return;
        }
        UnityPlayer player = new UnityPlayer(this);
        setContentView(player);
        // The banner stays null on the url branch and until login succeeds, which the null check
        // in onConfigurationChanged relies on.
        banner = new MoreGamesBanner();
        banner.attachToActivity(this, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (banner != null) {
            banner.onResize(newConfig.orientation);
        }
    }
}

package com.tornelor.fast.activities;

import android.app.Activity;
import android.os.Bundle;

import com.tornelor.fast.carrier.MoreGamesBanner;
import com.tornelor.fast.utils.StaticHelper;

/**
 * Opened by a "more games" notification: shows the games list through a MoreGamesBanner on its
 * own content.
 */
public class MoreGamesAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StaticHelper.setup(this);
        // Settings load first since the banner reads them; the banner is this screen's only
        // content.
        new MoreGamesBanner().attachToActivity(this, false);
    }
}

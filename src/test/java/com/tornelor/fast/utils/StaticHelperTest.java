/*
 * Writes values into the app's manifest meta-data, then runs StaticHelper.setup. It checks that
 * each key named after a static field is copied into that field and that the gradient colour list
 * is split and trimmed. It also checks that REPLACEURL_SERVER and settings without meta-data keep
 * their values.
 */
package com.tornelor.fast.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.tornelor.fast.GameTestBase;

import org.junit.Test;

public class StaticHelperTest extends GameTestBase {

    @Test
    public void setupTakesMetaDataNamedAfterEachSettingButNeverTheServerReplacement() {
        // The shadow package manager hands back the installed package's own meta-data bundle, so
        // setup reads what is put into it here.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putInt("MORE_GAME_ANCHOR", 3);
        meta.putBoolean("BLOCK_GMG", true);
        meta.putInt("MORE_GAME_ANIM_DELAY_END", 700);
        meta.putString("STORE_URL", "https://store.example/");
        // Spaces after commas are optional; the expected array shows each entry trimmed.
        meta.putString("MORE_GAME_GRADIENT_COLORS", "#ff010101, #ff020202,#ff030303");
        meta.putString("REPLACEURL_SERVER", "https://elsewhere.example");
        // The value before setup is kept to show that the meta-data entry for it is ignored.
        String server = StaticHelper.REPLACEURL_SERVER;

        StaticHelper.setup(app);
        assertEquals(3, StaticHelper.MORE_GAME_ANCHOR);
        assertTrue(StaticHelper.BLOCK_GMG);
        assertEquals(700, StaticHelper.MORE_GAME_ANIM_DELAY_END);
        assertEquals("https://store.example/", StaticHelper.STORE_URL);
        assertArrayEquals(new String[] {"#ff010101", "#ff020202", "#ff030303"}, StaticHelper.MORE_GAME_GRADIENT_COLORS);
        assertEquals(server, StaticHelper.REPLACEURL_SERVER);
        // MORE_GAME_X has no meta-data entry, so it stays at 50.
        assertEquals("defaults stay", 50, StaticHelper.MORE_GAME_X);
    }
}

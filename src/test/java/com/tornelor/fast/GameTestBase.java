/*
 * Gives each Robolectric test fresh settings and a local server. The public non-final StaticHelper
 * fields are recorded once, when the class loads, and written back before every test. The server
 * is then started and REPLACEURL_SERVER pointed at it, so every HttpClient request lands there.
 * The helpers drive the main looper by hand: await polls for results from background threads, and
 * advance runs delayed work.
 */
package com.tornelor.fast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tornelor.fast.utils.StaticHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs each test with the stand-in server on 127.0.0.1, HttpClient pointed at it, and the
 * settings at their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        try {
            for (Field field : StaticHelper.class.getFields()) {
                // Final fields could not be written back, so only non-final ones are recorded.
                if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) DEFAULTS.put(field, field.get(null));
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Undoes settings a previous test changed, such as MON or MORE_GAME_ANCHOR.
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        server = StandInServer.start();
        // Set after the restore, which would otherwise put it back to null.
        StaticHelper.REPLACEURL_SERVER = server.url();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper's due work until the condition holds, as background answers arrive. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (true) {
            // Runs tasks already posted to the main looper, such as runOnUiThread work sent by
            // network threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            // Gives background threads time between polls. The deadline set above is ten seconds.
            Thread.sleep(10);
        }
    }

    /** Advances the main looper's clock. */
    protected static void advance(long millis) {
        // Moves the looper clock forward and runs delayed tasks that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a hit at the collector that holds all the given name/value pairs. */
    protected void awaitHit(String... pairs) throws InterruptedException {
        await("hit " + String.join("|", pairs), () -> {
            for (Map<String, String> hit : server.hits()) {
                boolean match = true;
                // pairs alternate name and value. A hit matches when each named field equals its
                // value; other fields are ignored, so ("ec","Banner","ea","open") matches
                // t=event&ec=Banner&ea=open. An odd count fails with an index error.
                for (int i = 0; i < pairs.length; i += 2) match &= pairs[i + 1].equals(hit.get(pairs[i]));
                if (match) return true;
            }
            return false;
        });
    }
}

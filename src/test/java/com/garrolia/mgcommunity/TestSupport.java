package com.garrolia.mgcommunity;

import android.os.Looper;

import org.junit.Assert;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server once per sandbox and points the JVM's proxy setting at it; idles
 * the main looper until a request's callback has run.
 */
public final class TestSupport {

    private static StandInServer server;

    public interface Condition {
        boolean holds();
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    public static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for a callback");
            }
            Thread.sleep(10);
        }
    }
}

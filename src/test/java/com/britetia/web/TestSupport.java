/*
 * Helpers shared by the tests. serve passes a data folder to StubServer through the stub.root
 * system property and then starts it. waitFor polls a condition while draining the main looper, so
 * results posted from worker threads reach the views.
 */
package com.britetia.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/** What the tests share: the stand-in server and waiting for the app's background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in server on the data of stubs/data (or of the folder given). */
    public static void serve(String dataRoot) {
        // Set before start, so the server is started with the given folder; TvShowsActivityTest
        // calls serve again to switch folders.
        System.setProperty("stub.root", dataRoot);
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (fetches run on worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        // 20 seconds in all. Each pass idles the looper, checks the condition, then sleeps 20 ms
        // so worker threads can progress.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

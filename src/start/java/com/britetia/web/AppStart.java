/*
 * Runs the app once outside a device. main starts StubServer, runs the Screen test through
 * JUnitCore, prints each failure's trace to standard error and exits with 0 only if the run
 * succeeded. Screen builds MainActivity with Robolectric, drains the main looper for a while, and
 * prints the action bar title and the visible text under the navigation host.
 */
package com.britetia.web;

import com.britetia.tvromania.R;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start: does the host's part and no more. It starts the stand-in server of stubs/, starts
 * MainActivity under Robolectric, lets its work finish and prints what the screen shows.
 */
public class AppStart {

    public static void main(String[] args) {
        StubServer.start();
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws InterruptedException {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The app's fetches run on worker threads and post back to the main thread.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // By now fifty rounds of a 100 ms sleep and a looper idle, about five seconds, have
            // passed; results posted later are not printed.
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
            printTexts(activity.findViewById(R.id.nav_host_fragment));
        }

        private static void printTexts(View view) {
            // A hidden view ends the walk, so text inside hidden groups is never printed.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}

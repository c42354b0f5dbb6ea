/*
 * Robolectric tests for TvShowsActivity, started directly with the tv_source and tv_item_name
 * extras against stubs/data. start waits for the first load, and open taps a day button and waits
 * until the first show starts at that day's midnight. row forces a measure and layout so that a
 * view holder exists for any position. Reminders are checked in three places at once: the
 * activity's alarms list, AlarmDatabase and the shadow AlarmManager, all matched by request code.
 */
package com.britetia.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import app.tvguide.AlarmDatabase;
import app.tvguide.ScheduleItem;
import app.tvguide.ScheduleViewHolder;

import com.britetia.tvromania.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TvShowsActivityTest {
    /**
     * Day button ids indexed by Calendar.DAY_OF_WEEK minus one, starting from Sunday.
     */
    static final int[] DAYS = {R.id.tv_days_btn_sunday, R.id.tv_days_btn_monday, R.id.tv_days_btn_tuesday,
            R.id.tv_days_btn_wednesday, R.id.tv_days_btn_thursday, R.id.tv_days_btn_friday, R.id.tv_days_btn_saturday};

    @Before
    public void serve() {
        TestSupport.serve("stubs/data");
    }

    static long day(int offset) {
        return at(offset, 0);
    }

    /**
     * Local time at hour:00:00.000, offset days from today. Adding on DATE keeps the wall-clock
     * hour; for example, at(1, 6) is tomorrow at 06:00.
     */
    static long at(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset);
        return c.getTimeInMillis();
    }

    static TvShowsActivity start() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TvShowsActivity.class)
                .putExtra("tv_source", "http://127.0.0.1:18080/program/pro-tv").putExtra("tv_item_name", "Pro TV");
        TvShowsActivity a = Robolectric.buildActivity(TvShowsActivity.class, i).setup().get();
        // Either condition ends the wait, so a load that finds an empty schedule also counts as
        // finished.
        TestSupport.waitFor(() -> a.shows.size() > 0 || a.noContentTextView.getVisibility() == View.VISIBLE);
        return a;
    }

    static void open(TvShowsActivity a, int index, long dayStart) {
        a.daysLayout.getChildAt(index).performClick();
        // Matching the first start time tells the new day's list apart from the old one still
        // shown.
        TestSupport.waitFor(() -> a.shows.size() > 0 && a.shows.get(0).startTime == dayStart);
    }

    static ScheduleViewHolder row(TvShowsActivity a, int pos) {
        // The list is never drawn here, so it is scrolled, measured and laid out at a fixed
        // 480x800. Without this pass, findViewHolderForAdapterPosition could return null for that
        // position.
        a.recyclerView.scrollToPosition(pos);
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        a.recyclerView.layout(0, 0, 480, 800);
        return (ScheduleViewHolder) a.recyclerView.findViewHolderForAdapterPosition(pos);
    }

    static void touchAlarm(TvShowsActivity a, int pos) {
        long t = SystemClock.uptimeMillis();
        row(a, pos).alarmImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // An always-true condition just idles the main looper once, so the work posted by the
        // touch runs.
        TestSupport.waitFor(() -> true);
    }

    static int icon(TvShowsActivity a, int pos) {
        return shadowOf(row(a, pos).alarmImage.getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes an alarm row straight into AlarmDatabase with a lead of 0 and station Pro TV; hour
     * holds a start time in millis.
     */
    static void save(int code, long hour, String show) {
        ContentValues v = new ContentValues();
        v.put("requestCode", code);
        v.put("hour", hour);
        v.put("beforeStart", 0);
        v.put("station", "Pro TV");
        v.put("show", show);
        new AlarmDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("alarms", null, v);
    }

    /**
     * Maps either shadow ScheduledAlarm entries or app alarms to request codes, so lists of both
     * kinds can be compared.
     */
    static List<Integer> codes(List<?> list) {
        List<Integer> out = new ArrayList<>();
        for (Object o : list) {
            out.add(o instanceof ScheduledAlarm ? shadowOf(((ScheduledAlarm) o).operation).getRequestCode()
                    : ((app.tvguide.Alarm) o).requestCode);
        }
        return out;
    }

    /**
     * Depth-first search for the dialog's ListView in its view tree; returns null if there is
     * none.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void assertSelected(TvShowsActivity a, int index) {
        for (int i = 0; i < 7; i++) {
            Button b = (Button) a.daysLayout.getChildAt(i);
            int primary = a.getResources().getColor(R.color.colorPrimary);
            // The selected button has the primary background and white text; the others have a
            // white background and text that is not white.
            assertEquals(i == index ? primary : Color.WHITE, ((ColorDrawable) b.getBackground()).getColor());
            assertEquals(i == index, b.getCurrentTextColor() == Color.WHITE);
        }
    }

    static String date(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy").format(millis);
    }

    @Test
    public void scheduleRotatesDaysShowsTodayAndLoadsOtherDays() {
        TvShowsActivity a = start();
        // 0 for Sunday through 6 for Saturday, used as an index into DAYS.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < 7; i++) {
            // Buttons start from yesterday: (today + 6) % 7 is the previous weekday, so button 1
            // is today and button 6 is five days ahead. For example, on Wednesday (3) the first
            // button is DAYS[2], Tuesday.
            assertEquals(DAYS[(today + 6 + i) % 7], a.daysLayout.getChildAt(i).getId());
        }
        assertSelected(a, 1);
        assertEquals(date(day(0)), a.dateTextView.getText().toString());
        // The served schedule is expected to hold 12 shows for today, the first starting at
        // midnight.
        assertEquals(12, a.shows.size());
        assertEquals(day(0), a.shows.get(0).startTime);
        ScheduleViewHolder h = row(a, 9);
        assertEquals("19:00", h.hourText.getText().toString());
        assertEquals("Știrile de seară", h.titleText.getText().toString());
        assertEquals("Principalul jurnal al zilei.", h.descText.getText().toString());
        for (int i = 0; i < 12; i++) {
            ScheduleItem s = a.shows.get(i);
            h = row(a, i);
            // The bar and the alarm icon follow each item's onAir and upcoming flags, and a bar
            // for a show off air reads 0.
            assertEquals(s.onAir ? View.VISIBLE : View.GONE, h.progressBar.getVisibility());
            assertEquals(s.onAir ? s.progress : 0, h.progressBar.getProgress());
            assertEquals(s.upcoming ? View.VISIBLE : View.GONE, h.alarmImage.getVisibility());
        }
        assertEquals(View.GONE, a.noContentTextView.getVisibility());

        // Index 2 is tomorrow, 0 is yesterday and 6 is five days ahead, matching the rotation
        // checked above.
        open(a, 2, day(1));
        assertSelected(a, 2);
        assertEquals(date(day(1)), a.dateTextView.getText().toString());
        assertEquals("Film de noapte", a.shows.get(1).showTitle);
        open(a, 0, day(-1));
        assertSelected(a, 0);
        assertEquals(date(day(-1)), a.dateTextView.getText().toString());
        open(a, 6, day(5));
        assertSelected(a, 6);
        assertEquals(date(day(5)), a.dateTextView.getText().toString());

        // Up navigation returns true and finishes the activity.
        assertTrue(a.onSupportNavigateUp());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadTaskFlagsShowOnAirWithProgressComingShowsLiveAndEmptyDay() throws Exception {
        long t0 = System.currentTimeMillis();
        TvShowsActivity a = start();
        long t1 = System.currentTimeMillis();
        int onAir = 0;
        for (int i = 0; i < 12; i++) {
            ScheduleItem s = a.shows.get(i);
            // A show ends where the next one starts, and the last one ends at tomorrow's midnight.
            long end = i < 11 ? a.shows.get(i + 1).startTime : day(1);
            assertEquals(new SimpleDateFormat("HH:mm").format(s.startTime), s.hour);
            // upcoming is checked only when the start lies outside the t0 to t1 window; a start
            // inside it could go either way.
            if (s.startTime > t1 || s.startTime < t0) {
                assertEquals(s.startTime > t1, s.upcoming);
            }
            onAir += s.onAir ? 1 : 0;
            // A show is off air if it ended before t0 or starts after t1. It is on air if it spans
            // the whole window, with progress between the percentages at t0 and t1; for example,
            // 15 minutes into a 60-minute show gives 25.
            if (end < t0 || s.startTime > t1) {
                assertFalse(s.onAir);
            } else if (s.startTime < t0 && end > t1) {
                assertTrue(s.onAir);
                assertTrue(s.progress >= (t0 - s.startTime) * 100 / (end - s.startTime));
                assertTrue(s.progress <= (t1 - s.startTime) * 100 / (end - s.startTime));
            }
        }
        // One show is on air, or two if a show boundary falls inside the window.
        assertTrue(onAir >= 1 && onAir <= 2);

        // An empty schedule file in a new folder makes the next day load with no shows.
        File root = Files.createTempDirectory("tv").toFile();
        new File(root, "schedules").mkdirs();
        new File(root, "schedules/pro-tv.tsv").createNewFile();
        try {
            TestSupport.serve(root.getPath());
            a.daysLayout.getChildAt(2).performClick();
            TestSupport.waitFor(() -> a.noContentTextView.getVisibility() == View.VISIBLE);
            assertTrue(a.shows.isEmpty());
            assertEquals(View.GONE, a.recyclerView.getVisibility());
        } finally {
            // Restores stubs/data even if the checks above fail, so later tests get the usual
            // data.
            TestSupport.serve("stubs/data");
        }
    }

    @Test
    public void reminderPickSavesSchedulesWithLeadAndSwapsIcon() {
        // The expected codes 8 + k follow the highest existing code, 7. The scheduled count of k +
        // 1 shows that these two rows are not in AlarmManager.
        save(7, 1, "x");
        save(3, 2, "y");
        TvShowsActivity a = start();
        open(a, 2, day(1));
        // Dialog options in order; option k pairs with leads[k], given in milliseconds.
        String[] options = {"0 minute", "30 minute", "1 ora"};
        long[] leads = {0, 30 * 60_000, 60 * 60_000};
        for (int k = 0; k < 3; k++) {
            // Rows 1 to 3 of tomorrow are expected to show the add-alarm icon.
            int pos = k + 1;
            assertEquals(R.drawable.ic_tv_show_add_alarm_gray_24dp, icon(a, pos));
            touchAlarm(a, pos);
            assertTrue(a.dialog.isShowing());
            ListView list = list(a.dialog.getWindow().getDecorView());
            for (int o = 0; o < 3; o++) {
                assertEquals(options[o], list.getAdapter().getItem(o));
            }
            // Picks option k for row k + 1, so each row gets a different lead.
            list.performItemClick(null, k, k);
            TestSupport.waitFor(() -> true);
            assertFalse(a.dialog.isShowing());
            ScheduleItem s = a.shows.get(pos);
            app.tvguide.Alarm saved = a.alarms.get(a.alarms.size() - 1);
            assertEquals(8 + k, saved.requestCode);
            assertEquals(s.startTime, saved.hour);
            assertEquals(leads[k], saved.beforeStart);
            assertEquals(s.showTitle, saved.show);
            assertEquals("Pro TV", saved.station);
            assertEquals(a.alarms, new AlarmDatabase(a).getAlarms());
            assertEquals(k + 1, shadowOf(a.alarmManager).getScheduledAlarms().size());
            assertEquals(R.drawable.ic_tv_show_remove_alarm_gray_24dp, icon(a, pos));
            boolean found = false;
            for (ScheduledAlarm x : shadowOf(a.alarmManager).getScheduledAlarms()) {
                if (shadowOf(x.operation).getRequestCode() == 8 + k) {
                    // The trigger time is the start minus the lead, for example 30 minutes before
                    // the show for option 1.
                    assertEquals(s.startTime - leads[k], x.getTriggerAtMs());
                    // The pending intent carries its own request code as the alarmRequestCode
                    // extra.
                    assertEquals(8 + k, shadowOf(x.operation).getSavedIntent().getIntExtra("alarmRequestCode", -1));
                    found = true;
                }
            }
            assertTrue(found);
        }
    }

    @Test
    public void removeTakesLastMatchOnStartAndTitleAndCancelsIt() {
        // s1 is tomorrow at 01:00 and s2 tomorrow at 06:00. Three rows share s1, and two of them
        // also share a title.
        long s1 = at(1, 1), s2 = at(1, 6);
        save(5, s1, "Film de noapte");
        save(9, s1, "Film de noapte");
        save(11, s1, "Reluări");
        save(12, s2, "Film de noapte");
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast has AlarmReceiver schedule the saved rows, giving AlarmManager
        // entries that removal must cancel.
        new AlarmReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        TvShowsActivity a = start();
        open(a, 2, day(1));
        // Row 1 matches stored alarms by start and title; row 3 matches none.
        assertEquals(R.drawable.ic_tv_show_remove_alarm_gray_24dp, icon(a, 1));
        assertEquals(R.drawable.ic_tv_show_add_alarm_gray_24dp, icon(a, 3));

        // Touching a row with an alarm removes one without opening a dialog. Of the matches 5 and
        // 9, the later row, 9, goes, and the icon stays because 5 still matches.
        touchAlarm(a, 1);
        assertNull(a.dialog);
        assertEquals(List.of(5, 11, 12), codes(a.alarms));
        assertEquals(List.of(5, 11, 12), codes(new AlarmDatabase(a).getAlarms()));
        assertFalse(codes(shadowOf(a.alarmManager).getScheduledAlarms()).contains(9));
        assertEquals(3, shadowOf(a.alarmManager).getScheduledAlarms().size());
        assertEquals(R.drawable.ic_tv_show_remove_alarm_gray_24dp, icon(a, 1));

        // The second touch removes 5, the remaining match, so the icon reverts. 11, with another
        // title, and 12, with another start, are kept.
        touchAlarm(a, 1);
        assertNull(a.dialog);
        assertEquals(List.of(11, 12), codes(new AlarmDatabase(a).getAlarms()));
        assertEquals(List.of(11, 12), codes(a.alarms));
        assertEquals(List.of(11, 12), codes(shadowOf(a.alarmManager).getScheduledAlarms()));
        assertEquals(R.drawable.ic_tv_show_add_alarm_gray_24dp, icon(a, 1));
    }
}

/*
 * Drives AlarmReceiver directly, with rows written straight into the alarms table. One test shows
 * that a firing intent must carry alarmRequestCode, and that it then posts one notification and
 * deletes that row. The other shows that a boot broadcast schedules every stored row with
 * AlarmManager.
 */
package com.britetia.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.tvguide.Alarm;
import app.tvguide.AlarmDatabase;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * hour is the show's start in epoch milliseconds and beforeStart the lead time in
     * milliseconds; station is always Pro TV.
     */
    void save(int code, long hour, long before, String show) {
        ContentValues v = new ContentValues();
        v.put("requestCode", code);
        v.put("hour", hour);
        v.put("beforeStart", before);
        v.put("station", "Pro TV");
        v.put("show", show);
        new AlarmDatabase(app).getWritableDatabase().insert("alarms", null, v);
    }

    @Test
    public void firedAlarmPostsOnceAndDeletesRowButNotWithoutExtra() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 30);
        // 1_800_000 ms is 30 minutes, yet the notification shows 20:30, the hour itself and not
        // the trigger time.
        save(4, c.getTimeInMillis(), 1_800_000, "Vocea României");
        save(6, c.getTimeInMillis() + 3_600_000, 0, "Film");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the extra, nothing is posted and both rows stay.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(2, new AlarmDatabase(app).getAlarms().size());

        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("alarmRequestCode", 4));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Pro TV - 20:30 Vocea României", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification opens MainActivity.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        List<Alarm> left = new AlarmDatabase(app).getAlarms();
        assertEquals(1, left.size());
        assertEquals(6, left.get(0).requestCode);

        // Row 4 is gone, so a repeat of the same code posts nothing new.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("alarmRequestCode", 4));
        assertEquals(1, shadowOf(nm).size());
        assertEquals(1, new AlarmDatabase(app).getAlarms().size());
    }

    @Test
    public void bootReschedulesEveryStoredAlarm() {
        // Both start times lie far ahead of the test clock.
        save(3, 5_000_000_000_000L, 3_600_000, "A");
        save(8, 5_000_100_000_000L, 0, "B");
        new AlarmReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        List<ScheduledAlarm> set = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, set.size());
        for (ScheduledAlarm s : set) {
            // The request code of each PendingIntent matches its alarmRequestCode extra, which is
            // what a later cancel has to reproduce.
            int code = shadowOf(s.operation).getSavedIntent().getIntExtra("alarmRequestCode", -1);
            assertEquals(code, shadowOf(s.operation).getRequestCode());
            assertEquals(AlarmManager.RTC_WAKEUP, s.type);
            // Each alarm fires at hour minus beforeStart: 5_000_000_000_000 - 3_600_000 for code
            // 3, and the hour itself for code 8, which has no lead.
            assertEquals(code == 3 ? 5_000_000_000_000L - 3_600_000 : 5_000_100_000_000L, s.triggerAtTime);
            assertTrue(shadowOf(s.operation).isBroadcastIntent());
        }
    }
}

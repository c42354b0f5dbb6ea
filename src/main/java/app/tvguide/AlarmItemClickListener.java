package app.tvguide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.britetia.web.AlarmReceiver;
import com.britetia.web.TvShowsActivity;

/**
 * Handles a pick in the reminder dialog. It saves the alarm, schedules it, refreshes the row and
 * closes the dialog.
 */
public class AlarmItemClickListener implements AdapterView.OnItemClickListener
{
    public final ScheduleItem item;
    public final TvShowsActivity activity;
    public final int position;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int alarmOptionPos, long id)
    {
        long millisBeforeStart;
        // Options match on exact label text, and any other label gets a 0 ms lead. Example: "30
        // minute" gives 1000 * 60 * 30 = 1,800,000 ms.
        switch (activity.reminderOptions.get(alarmOptionPos))
        {
            case "0 minute": millisBeforeStart = 0; break;
            case "30 minute": millisBeforeStart = 1000 * 60 * 30; break;
            case "1 ora": millisBeforeStart = 1000 * 60 * 60; break;
            default: millisBeforeStart = 0;
        }

        //Create reminder data and save it to SQL
        Alarm alarm;
        {
            // The new code is one above the highest cached code, so the first alarm gets 1. Codes
            // stay unique only while alarms holds every saved alarm. They are also
            // PendingIntent request codes, so a repeated code would overwrite an earlier alarm via
            // FLAG_UPDATE_CURRENT.
            int maxCode = 0;
            for (Alarm saved: activity.alarms)
            {
                if (saved.requestCode > maxCode) maxCode = saved.requestCode;
            }
            alarm = new Alarm(maxCode + 1, this.item.startTime, millisBeforeStart, activity.tvItemName, this.item.showTitle);
            SQLiteDatabase db = activity.alarmDatabase.getWritableDatabase();
            ContentValues alarmData = new ContentValues();
            alarmData.put("requestCode", alarm.requestCode);
            alarmData.put("hour", alarm.hour);
            alarmData.put("beforeStart", alarm.beforeStart);
            alarmData.put("station", alarm.station);
            alarmData.put("show", alarm.show);
            // insert returns -1 on failure, which is only logged; the alarm is still cached and
            // scheduled.
            if (db.insert("alarms", null, alarmData) == -1)
            {
                Log.e(AlarmDatabase.TAG, "setAlarm: Failed to set for" + alarm.toString());
            }
            db.close();
        }

        //Save reminder to the initially loaded list too
        activity.alarms.add(alarm);

        //Set the alarm using Android's AlarmManager
        if (activity.alarmManager != null)
        {
            // Fires beforeStart ms before the show starts. With "1 ora", a show at T fires at T −
            // 3,600,000, in wall-clock time, and wakes the device.
            long timeMillis = alarm.hour - alarm.beforeStart;
            Intent intent = new Intent(activity, AlarmReceiver.class);
            // Only the request code travels with the intent.
            intent.putExtra("alarmRequestCode", alarm.requestCode);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, alarm.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            activity.alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        }
        else
        {
            Log.e(TvShowsActivity.TAG, "setAlarm: AlarmManager is null!");
        }

        //Notify the view to update the show list item
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.adapter.notifyItemChanged(position);
            }
        });

        activity.dialog.dismiss();
    }

    public AlarmItemClickListener(TvShowsActivity context, ScheduleItem pickedItem, int listItemPosition)
    {
        activity = context;
        item = pickedItem;
        position = listItemPosition;
    }
}

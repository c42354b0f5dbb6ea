/*
 * Handles a press on a row's alarm icon: it takes the ScheduleItem at the stored position in the
 * activity's shows and looks up its reminder with findMatchingItem. If a reminder exists, it is
 * deleted from the database, the activity's alarm list and AlarmManager, and the row is refreshed
 * on the UI thread. Otherwise a dialog lists reminderOptions and AlarmItemClickListener takes the
 * choice.
 */
package app.tvguide;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.britetia.web.AlarmReceiver;
import com.britetia.web.TvShowsActivity;

/**
 * Toggles the reminder of the show at a fixed row position when its alarm icon is pressed: an
 * existing reminder is removed, otherwise a dialog offers the reminder options.
 */
public class TvShowFavoriteTouchListener implements View.OnTouchListener {
    public final TvShowAdapter adapter;
    /**
     * Index into activity.shows, fixed when the listener is made; it must still name the same show
     * when the icon is pressed.
     */
    public final int position;

    public TvShowFavoriteTouchListener(final TvShowAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();

        // Acts on ACTION_DOWN only, as the other row icons do.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the scrolling parent from taking over the gesture once the press has
                // started.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);

                // Because of this cast, the adapter's owner must be a TvShowsAdapterHost, or a
                // ClassCastException follows.
                TvShowsActivity.TvShowsAdapterHost host = (TvShowsActivity.TvShowsAdapterHost) adapter.owner;
                TvShowsActivity activity = host.activity;
                ScheduleItem item = activity.shows.get(position);
                Alarm alarm = activity.findMatchingItem(item);

                if (alarm != null) {
                    // Remove the reminder from the table, the cached list and the AlarmManager.
                    activity.alarmDatabase.removeAlarm(alarm);
                    activity.alarms.remove(alarm);
                    if (activity.alarmManager != null) {
                        // The same intent and request code that scheduled it.
                        Intent intent = new Intent(activity, AlarmReceiver.class);
                        intent.putExtra("alarmRequestCode", alarm.requestCode);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, alarm.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // cancel on AlarmManager drops the pending alarm; cancelling the
                        // PendingIntent as well means a later getBroadcast with this request code
                        // creates a new one.
                        activity.alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();
                    }
                    activity.runOnUiThread(new ItemChangedRunnable(host, position));
                } else {
                    // A pick in the list goes to AlarmItemClickListener, which closes the dialog.
                    ListView optionsList = new ListView(activity);
                    optionsList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.reminderOptions));
                    optionsList.setOnItemClickListener(new AlarmItemClickListener(activity, item, position));
                    activity.dialog = new AlertDialog.Builder(activity).setTitle(item.showTitle).setView(optionsList).create();
                    activity.dialog.show();
                }
                break;
        }

        // Returning true also consumes MOVE and UP, so no other handler sees this touch.
        return true /* prevent reacting to other events */;
    }
}

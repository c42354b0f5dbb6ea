/*
 * Shows the TV schedule for the source passed in the intent and lets the user switch days with a
 * row of buttons. onCreate reorders the buttons so yesterday comes first and today second, then
 * maps each button's view id to a URL suffix and a date. A click looks up that pair, appends the
 * suffix to tvSource and starts a LoadTvShowsTask. The saved alarms are read once from
 * AlarmDatabase, and findMatchingItem searches that list to find the alarm for a schedule item.
 */
package com.britetia.web;

import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.tvguide.Alarm;
import app.tvguide.AlarmDatabase;
import app.tvguide.LoadTvShowsTask;
import app.tvguide.ScheduleItem;
import app.tvguide.TvShowAdapter;

import com.britetia.tvromania.R;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TvShowsActivity extends AppCompatActivity implements View.OnClickListener  {
    /**
     * onClick restyles the buttons through these ids, so the highlight does not depend on where
     * the buttons sit after they are reordered.
     */
    public static final int[] DAY_BUTTON_IDS = {R.id.tv_days_btn_monday,
            R.id.tv_days_btn_tuesday, R.id.tv_days_btn_wednesday,
            R.id.tv_days_btn_thursday, R.id.tv_days_btn_friday,
            R.id.tv_days_btn_saturday, R.id.tv_days_btn_sunday};
    public static final String TAG = TvShowsActivity.class.getSimpleName();
    public RecyclerView.LayoutManager layoutManager;
    public TextView noContentTextView;
    public RecyclerView recyclerView;
    public CardView daysCardView;
    public LinearLayout daysLayout;
    public TextView dateTextView;
    public TvShowAdapter adapter;
    public String tvSource;
    public String tvItemName;
    public SimpleDateFormat dateFormat;
    public ArrayList<ScheduleItem> shows;
    public int selectedButtonId;
    /**
     * Keyed by a button's view id, the value holds the URL suffix appended to tvSource and the
     * date shown for that button.
     */
    public SparseArray<AbstractMap.SimpleEntry<String, Date>> dayEntries;
    public AlertDialog dialog;
    public ArrayList<String> reminderOptions;
    public AlarmDatabase alarmDatabase;
    public AlarmManager alarmManager;
    public ArrayList<Alarm> alarms;

    static {
        if (Build.VERSION.SDK_INT < 21) {
            // On API levels below 21, AppCompat must be told to load vector drawables from
            // resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_show);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.tvSource = getIntent().getStringExtra("tv_source");
        this.tvItemName = getIntent().getStringExtra("tv_item_name");
        setTitle(this.tvItemName);
        this.noContentTextView = findViewById(R.id.tv_show_no_content_text_view);
        this.recyclerView = findViewById(R.id.tv_show_recycler_view);
        this.daysCardView = findViewById(R.id.tv_days_card_view);
        this.daysLayout = findViewById(R.id.tv_days_layout);
        this.dateTextView = findViewById(R.id.tv_show_date_text);

        //DAY INITIALIZATION
        int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // 0 - Sunday; 1 - Monday; 6 - Saturday
        this.dayEntries = new SparseArray<>();
        ArrayList<View> allButtons = new ArrayList<>();
        int count = this.daysLayout.getChildCount();

        // The suffixes follow DAY_OF_WEEK order starting from Sunday, so before any rotation the
        // entry at todayIndex belongs to today.
        ArrayList<String> daySuffixes = new ArrayList<>();
        daySuffixes.add("/duminica");
        daySuffixes.add("/luni");
        daySuffixes.add("/marti");
        daySuffixes.add("/miercuri");
        daySuffixes.add("/joi");
        daySuffixes.add("/vineri");
        daySuffixes.add("/sambata");

        // Every child of daysLayout is treated as a day button and gets this activity as its click
        // listener.
        for (int idx = 0; idx < count; idx++) {
            View v = this.daysLayout.getChildAt(idx);
            v.setOnClickListener(this);
            allButtons.add(v);
        }

        // The rotation below needs exactly one button per suffix; if the counts differ, dayEntries
        // stays empty and no button is preselected.
        if (allButtons.size() != daySuffixes.size()) {
            Log.e(TAG, "rearangeButtons: Lists differ !!!");
        } else {
            // For Sunday (todayIndex 0), rotating both lists right by one puts the last entry
            // first, so position 1 holds the Sunday entry and position 0 the entry before it.
            if (todayIndex == 0) {//daca ziua azi este duminica
                View lastButton =  allButtons.get(allButtons.size() - 1);
                allButtons.remove(allButtons.size() - 1);
                allButtons.add(0, lastButton);

                String lastString = daySuffixes.get(daySuffixes.size() - 1);
                daySuffixes.remove(daySuffixes.size() - 1);
                daySuffixes.add(0, lastString);
            } else if (todayIndex != 1) {//daca ziua azi este una dintre zilele ramase
                // For Tuesday to Saturday, the first todayIndex-1 entries move to the end. With
                // Wednesday (3), two entries move, and the entry that was at index 3 ends up at
                // index 1.
                ArrayList<View> movedButtons = new ArrayList<>(allButtons.subList(0, todayIndex - 1));
                ArrayList<String> movedSuffixes = new ArrayList<>(daySuffixes.subList(0, todayIndex - 1));

                // Removing from the highest index down keeps the lower indices that still have to
                // be removed from shifting.
                for (int idx = todayIndex - 2; idx >= 0; idx--) {
                    allButtons.remove(idx);
                    daySuffixes.remove(idx);
                }
                allButtons.addAll(movedButtons);
                daySuffixes.addAll(movedSuffixes);
            }

            // After the rotation, position 1 is today for every value of todayIndex, so that
            // button starts out highlighted.
            Button selected = (Button) allButtons.get(1);
            this.selectedButtonId = selected.getId();
            selected.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            selected.setTextColor(Color.WHITE);

            // Remove buttons
            this.daysLayout.removeAllViews();

            // Add them in correct order
            for (View btn : allButtons) {
                this.daysLayout.addView(btn);
            }

            //TEXT INITIALIZATION
            daySuffixes.set(0, "/ieri");
            // The first three entries become the yesterday, today and tomorrow paths. Today's
            // suffix is empty, so its URL equals tvSource, the same URL used for the first load.
            daySuffixes.set(1, "");
            daySuffixes.set(2, "/maine");

            ArrayList<Date> dayDates = new ArrayList<>();
            for (int idx = 0; idx < daySuffixes.size(); idx++) {
                Date d;
                Calendar c = Calendar.getInstance();
                if (idx == 0) {//yesterday
                    c.add(Calendar.DATE, -1);
                    d = c.getTime();
                } else if (idx == 1) {//today
                    d = c.getTime();
                } else {//tomorrow and others
                    // The offset from today is idx-1 at every position: idx 2 is one day ahead,
                    // and idx 6 is five days ahead.
                    c.add(Calendar.DATE, idx - 1);
                    d = c.getTime();
                }
                dayDates.add(d);
            }

            for (int idx = 0; idx < allButtons.size(); idx++) {
                AbstractMap.SimpleEntry<String,Date> pair = new AbstractMap.SimpleEntry<>
                        (daySuffixes.get(idx), dayDates.get(idx));
                // Keying by view id lets onClick go straight from the clicked view to its suffix
                // and date.
                this.dayEntries.append(allButtons.get(idx).getId(), pair);
            }
        }

        // Date format for the day text
        this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");

        // TextView of the day
        Calendar today = Calendar.getInstance();
        // The label starts at today's date, matching the button that was preselected above.
        this.dateTextView.setText(this.dateFormat.format(today.getTime()));

        ArrayList<String> items = new ArrayList<>();
        items.add("0 minute");
        items.add("30 minute");
        items.add("1 ora");

        this.reminderOptions = items;

        this.alarmDatabase = new AlarmDatabase(this);
        // The alarms are read once here, and findMatchingItem works on this list, not on the
        // database.
        this.alarms = this.alarmDatabase.getAlarms();
        this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        this.shows = new ArrayList<>();

        // Set up the RecyclerView
        this.adapter = new TvShowAdapter(shows, new TvShowsAdapterHost(this));
        // Landscape shows the shows in a two-column grid, and portrait uses a single vertical
        // list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        } else {
            this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        }
        // With no item animator, items are redrawn without change animations.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);

        // The first load uses the bare tvSource, which is today's URL because today's suffix is
        // empty.
        new LoadTvShowsTask(this, this.tvSource).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed while the activity is still alive, so its window does not
        // outlive the activity.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * An alarm matches only when both start time and show title agree. The loop does not stop early,
     * so the last match wins, and null is returned when none match.
     */
    public final Alarm findMatchingItem(ScheduleItem item) {
        Alarm matchingItem = null;

        for (Alarm alarm : this.alarms) {
            if (item.startTime == alarm.hour && item.showTitle.equals(alarm.show)) {
                matchingItem = alarm;
            }
        }

        return matchingItem;
    }

    @Override
    public void onClick(View v) {
        // A click on the day that is already selected is ignored, so no second load starts.
        if (v.getId() == selectedButtonId) {
            return;
        }
        this.selectedButtonId = v.getId();
        StringBuilder dayUrl = new StringBuilder(this.tvSource);
        dayUrl.append(this.dayEntries.get(selectedButtonId).getKey());
        Date d = this.dayEntries.get(selectedButtonId).getValue();
        String dateNow = this.dateFormat.format(d);
        this.dateTextView.setText(dateNow);

        // All seven buttons are restyled on each click: the clicked one gets the primary color and
        // the rest go back to white.
        for(int idx = 0; idx < DAY_BUTTON_IDS.length; idx++) {
            Button b = findViewById(DAY_BUTTON_IDS[idx]);
            if(DAY_BUTTON_IDS[idx] == v.getId()) {//keep it selected
                b.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                b.setTextColor(Color.WHITE);
            } else {
                b.setBackgroundColor(Color.WHITE);
                b.setTextColor(getResources().getColor(R.color.colorText));
            }
        }

        new LoadTvShowsTask(this, dayUrl.toString()).execute();
    }

    public interface OnShowClickListener {
    }

    /**
     * Hands the activity to TvShowAdapter and its listeners, as FavoriteFragmentHost does for its
     * fragment.
     */
    public static class TvShowsAdapterHost implements OnShowClickListener {
        public final TvShowsActivity activity;

        public TvShowsAdapterHost(final TvShowsActivity activity) {
            this.activity = activity;
        }
    }
}

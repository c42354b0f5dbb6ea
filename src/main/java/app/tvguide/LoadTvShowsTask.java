/*
 * Fetches one schedule page on a worker thread and turns each schedule block into a ScheduleItem.
 * Back on the main thread, it swaps the result into TvShowsActivity's shows list. doInBackground
 * only parses and returns a new list, and onPostExecute alone touches the activity's list, adapter
 * and views. A failed download gives an empty list, which brings up the no-content text.
 */
package app.tvguide;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.britetia.web.TvShowsActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Scrapes one day's schedule page of a channel into the activity's show list. The page holds the
 * same div.scheduleBoxPart blocks that LiveStatusUpdater reads.
 */
public class LoadTvShowsTask extends AsyncTask<Void, Void, ArrayList<ScheduleItem>>
{
    public final TvShowsActivity activity;
    public final String url;

    public LoadTvShowsTask(TvShowsActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected ArrayList<ScheduleItem> doInBackground(Void... voids)
    {
        ArrayList<ScheduleItem> items = new ArrayList<>();
        try
        {
            // HTTP error pages and non-HTML content are parsed instead of thrown, so such a page
            // simply yields no blocks and an empty list.
            Document doc = Jsoup.connect(url)
                    .ignoreContentType(true)
                    .ignoreHttpErrors(true)
                    .followRedirects(true)
                    .userAgent("Mozilla/5.0 (Android 4.4; Tablet; rv:41.0) Gecko/41.0 Firefox/41.0")
                    .timeout(60 * 1000)
                    .get();
            // Shown in the device's default time zone, like the live status.
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
            // Read once, so every block is judged against the same instant.
            long currentTime = System.currentTimeMillis();
            for (Element p : doc.select("div.scheduleBoxPart"))
            {
                // start and end are epoch milliseconds, which the comparison with
                // currentTimeMillis and the Date formatting both need.
                long start = Long.parseLong(p.select("input.start").first().attr("value"));
                long end = Long.parseLong(p.select("input.end").first().attr("value"));
                String title = p.select("p.broadcastName").first().select("a").attr("title");
                String description = p.select("p.description").text();
                // Only a show still to come can get a reminder.
                ScheduleItem item = new ScheduleItem(start, hourFormat.format(new Date(start)), title, description, start > currentTime);
                // The show on air now carries its progress, with both ends inclusive as in
                // LiveStatusUpdater.
                if (currentTime >= start && currentTime <= end)
                {
                    item.onAir = true;
                    // The percentage is an integer and truncated: a show from 20:00 to 21:00 at
                    // 20:15 gives 900000 * 100 / 3600000 = 25.
                    item.progress = (int) ((currentTime - start) * 100 / (end - start));
                }
                items.add(item);
            }
        }
        catch (IOException e)
        {
            Log.e(TvShowsActivity.TAG, "LoadTvShowsTask: could not read " + url, e);
        }
        // On an IOException the list is still empty, since only the download can throw it.
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<ScheduleItem> items)
    {
        activity.shows.clear();
        activity.shows.addAll(items);
        activity.adapter.notifyDataSetChanged();
        // With no shows the list gives way to the no-content text.
        activity.noContentTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        activity.recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }
}

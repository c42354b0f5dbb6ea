package app.tvguide;

import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Runs on a worker thread. Finds the schedule block covering now and writes its show name, start
 * time and progress into the shared Channel.
 */
public class LiveStatusUpdater implements Runnable
{
    public final Channel channel;
    public final FavoritesViewModel.FetchCallback callback;

    public LiveStatusUpdater(FavoritesViewModel model, Channel channel, FavoritesViewModel.FetchCallback callback)
    {
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        //Scrape the provided URL at sourcePage
        try
        {
            //Scrape website
            Document doc = Jsoup.connect(channel.source)
                    .ignoreContentType(true)
                    .ignoreHttpErrors(true)
                    .followRedirects(true)
                    .userAgent("Mozilla/5.0 (Android 4.4; Tablet; rv:41.0) Gecko/41.0 Firefox/41.0")
                    .timeout(60 * 1000)
                    .get();
            if (doc == null)
            {
                Log.e(FavoritesViewModel.getLogTag(), "fetchLiveNow: document is null for " + channel.title);
            }
            //Get Calendar for current time
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Uses the device's default time zone, so startTime is shown in local time, not GMT.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            //Get live status for current time
            for (Element p : doc.select("div.scheduleBoxPart"))
            {
                //Get the chunk for the current time
                String start = p.select("input.start").first().attr("value");
                String end = p.select("input.end").first().attr("value");
                //Check if it's within the time range
                long currentTime = cal.getTime().getTime();
                // Both ends are inclusive, and the first matching block wins. If no block matches,
                // the channel is left unchanged and the callback is never called.
                if (currentTime < Long.parseLong(start) || currentTime > Long.parseLong(end))
                {
                    //Not it
                    continue;
                }
                //Extract the given range info
                String startTime = simpleDateFormat.format(new Date(Long.parseLong(start)));
                //Get the name of the show from data attr
                String name = p.select("p.broadcastName").first().select("a").attr("title");
                //Compute time progress in the given range
                long duration = Long.parseLong(end) - Long.parseLong(start);
                long played = currentTime - Long.parseLong(start);
                int progress = (int) (played * 100 / duration);
                //Update the existing object
                channel.startTime = startTime;
                channel.currentShow = name;
                channel.progress = progress;
                // Setting live stops ShowListAdapter from starting another fetch for this channel.
                channel.live = true;

                //Notify the listener
                if(callback != null) callback.onLoaded();

                //Stop parsing the DOM
                break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

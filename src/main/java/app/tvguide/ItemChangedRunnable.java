/*
 * Redraws one row of the host activity's adapter, with the position fixed when the runnable is
 * created, so it can be posted to the UI thread.
 */
package app.tvguide;

import com.britetia.web.TvShowsActivity;

public class ItemChangedRunnable implements Runnable
{
    public final int position;
    public final TvShowsActivity.TvShowsAdapterHost owner;

    @Override
    public void run()
    {
        owner.activity.adapter.notifyItemChanged(position);
    }

    public ItemChangedRunnable(TvShowsActivity.TvShowsAdapterHost host, int position)
    {
        this.position = position;
        this.owner = host;
    }
}

/*
 * Redraws one row of the remote fragment's list once that channel's live data loads. Posting to
 * the RecyclerView moves the update onto the UI thread, because ShowListAdapter triggers onLoaded
 * from a worker thread.
 */
package app.tvguide;

import com.britetia.web.RemoteAdapterListener;

public class ItemRefreshCallback implements FavoritesViewModel.FetchCallback
{
    public final int position;
    public final RemoteAdapterListener listener;

    @Override
    public void onLoaded()
    {
        listener.fragment.recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.fragment.adapter.notifyItemChanged(position);
            }
        });
    }

    public ItemRefreshCallback(RemoteAdapterListener fragmentListener, int adapterPosition)
    {
        listener = fragmentListener;
        position = adapterPosition;
    }

    @Override
    public void onEmpty() {}
}

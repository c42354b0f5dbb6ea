package app.tvguide;

import com.britetia.web.FavoriteFragmentHost;

public class FavoriteLoadCallback implements FavoritesViewModel.FetchCallback {
    public final FavoriteFragmentHost fragment;
    public final int position;

    public FavoriteLoadCallback(final FavoriteFragmentHost fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    /**
     * Runs on the fetch thread. post moves the adapter update onto the UI thread, which owns the
     * views.
     */
    @Override
    public void onLoaded() {
        (fragment.fragment.recyclerView).post(new Runnable() {
            @Override
            public void run() {
                (fragment.fragment.adapter).notifyItemChanged(position);
            }
        });
    }

    /**
     * With no live data, the row stays as it was bound.
     */
    @Override
    public void onEmpty() {
    }
}

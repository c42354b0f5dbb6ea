/*
 * Callback for one favorites row's background load. onLoaded posts to the RecyclerView so that the
 * adapter refreshes that position on the UI thread, because the load itself runs on a worker
 * thread; onEmpty does nothing.
 */
package app.tvguide;

import com.britetia.web.FavoriteFragmentHost;

public class FavoriteLoadCallback implements FavoritesViewModel.FetchCallback {
    public final FavoriteFragmentHost host;
    public final int position;

    public FavoriteLoadCallback(final FavoriteFragmentHost host, final int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onLoaded() {
        host.fragment.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                host.fragment.adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onEmpty() {
    }
}

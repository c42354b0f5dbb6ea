/*
 * Touch handler on a favorite row's heart icon that removes the channel on finger-down. It takes
 * the channel from the fragment's shows list at the captured position and removes it through the
 * view model. It then notifies the adapter so the later rows shift and rebind, shows a toast, and
 * swaps in the empty-state text once no items remain.
 */
package app.tvguide;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.britetia.tvromania.R;
import com.britetia.web.FavoriteFragment;
import com.britetia.web.FavoriteFragmentHost;

public class FavoriteRemoveTouchListener implements View.OnTouchListener {
    public final int position;
    public final FavoriteAdapter adapter;

    public FavoriteRemoveTouchListener(final FavoriteAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();

        int action = event.getActionMasked();
        // Only ACTION_DOWN acts, so one press removes once; move and up events are consumed with
        // no effect.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // This stops the parent list from taking the gesture over as a scroll while the
                // icon is pressed.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);

                FavoriteFragment fragment = ((FavoriteFragmentHost) adapter.owner).fragment;
                Channel channel = fragment.shows.get(position);
                fragment.viewModel.removeFavorite(channel);
                fragment.adapter.notifyItemRangeRemoved(position, 1);
                // The rows from the removed index onward are rebound so they get new listeners
                // with their shifted positions. Without this they would keep indexes that point
                // one row too far.
                fragment.adapter.notifyItemRangeChanged(position, fragment.adapter.getItemCount());
                Toast.makeText(fragment.getActivity(), channel.title + fragment.getActivity().getString(R.string.toast_removed_from_favorites),
                        Toast.LENGTH_SHORT).show();

                // Show the empty state once the last favorite is gone
                if (adapter.items.isEmpty()) {
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.emptyTextView.setVisibility(View.VISIBLE);
                }
                break;
        }

        return true /* prevent reacting to other events */;
    }
}

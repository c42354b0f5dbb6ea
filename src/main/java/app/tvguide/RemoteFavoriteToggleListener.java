/*
 * Touch handler on a channel row's heart icon that toggles the channel in favorites on
 * finger-down. It reads the channel from the RemoteFragment's tvItems at the captured position and
 * checks the view model's favorites list. A channel that is present is removed through the view
 * model. An absent one is appended to that list and inserted as a title, source and image row in
 * the favorites table. The icon changes to the new state before the data changes, and a toast says
 * which way the toggle went.
 */
package app.tvguide;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.britetia.tvromania.R;
import com.britetia.web.RemoteAdapterListener;
import com.britetia.web.RemoteFragment;

public class RemoteFavoriteToggleListener implements View.OnTouchListener {
        public final int position;
        public final ShowListAdapter adapter;
        public final TvItemViewHolder holder;


        public RemoteFavoriteToggleListener(final ShowListAdapter adapter, final int position, final TvItemViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewParent parent = v.getParent();

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // This keeps the parent list from intercepting the gesture while the icon is
                    // held.
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);

                    RemoteFragment fragment = ((RemoteAdapterListener) adapter.listener).fragment;
                    FavoritesViewModel viewModel = fragment.viewModel;
                    Channel channel = fragment.tvItems.get(position);

                    // The icon shows the state after this toggle: a channel that was a favorite
                    // gets the outline heart, and a new favorite gets the filled heart.
                    if (viewModel.favorites.contains(channel))
                        holder.favoriteImage.setImageResource(R.drawable.ic_tv_item_favorite_border_gray_48dp);
                    else
                        holder.favoriteImage.setImageResource(R.drawable.ic_tv_item_favorite_gray_48dp);

                    if (viewModel.favorites.contains(channel)) {
                        viewModel.removeFavorite(channel);
                        Toast.makeText(fragment.getActivity(), channel.title + fragment.getActivity().getString(R.string.toast_removed_from_favorites),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The in-memory list and the table are updated separately here. After the
                        // list change, the next tap on this row takes the removal path.
                        viewModel.favorites.add(channel);
                        SQLiteDatabase db = viewModel.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("title", channel.title);
                        values.put("source", channel.source);
                        values.put("image", channel.imageUrl);
                        // insert returns -1 when the row could not be written, and that is only
                        // logged.
                        if (db.insert("favorites", null, values) == -1L)
                            Log.e(FavoriteDatabase.TAG, "setItemFavorite: Failed to set " + channel.title);
                        db.close();
                        Toast.makeText(fragment.getActivity(), channel.title + fragment.getActivity().getString(R.string.toast_added_to_favorites),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            return true /* prevent reacting to other events */;
        }
    }

/*
 * Binds the favorite channel list to RecyclerView rows built from the tv_item layout. Each row
 * shows the logo and title and, when they are known, the current show's start time, name and
 * progress. Touching the heart icon removes the channel through FavoriteRemoveTouchListener. Rows
 * whose channel is not yet live start a background LiveStatusUpdater, and its FavoriteLoadCallback
 * rebinds that row when the data arrives. The owner must be a FavoriteFragmentHost, whose fragment
 * supplies the views, the view model and the shows list.
 */
package app.tvguide;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britetia.tvromania.R;
import com.britetia.web.FavoriteFragment;
import com.britetia.web.FavoriteFragmentHost;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter {

    public FavoriteFragment.ShowClickListener owner;
    public ArrayList<Channel> items;

    public FavoriteAdapter(final ArrayList<Channel> items, final FavoriteFragment.ShowClickListener owner) {
        this.items = items;
        this.owner = owner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_item, parent, false);

        return new TvItemViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TvItemViewHolder holder = (TvItemViewHolder) viewHolder;

        // With no items, the fragment's empty-state text replaces the list and nothing is bound.
        if (items.size() == 0) {
            FavoriteFragment fragment = ((FavoriteFragmentHost) owner).fragment;
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyTextView.setVisibility(View.VISIBLE);
            return;
        }

        Channel show = items.get(position);
        Glide.with(holder.context)
                .load(show.imageUrl)
                .placeholder(R.drawable.ic_placeholder_tv_48dp)
                .into(holder.image);

        holder.titleText.setText(show.title);

        // A null start time, a null show and a progress of -1 mean there is no live data. Those
        // views are hidden rather than left showing a recycled row's values.
        if (show.startTime != null) {
            holder.hourText.setText(show.startTime);
            holder.hourText.setVisibility(View.VISIBLE);

        } else holder.hourText.setVisibility(View.GONE);

        if (show.currentShow != null) {
            holder.showText.setText(show.currentShow);
            holder.showText.setVisibility(View.VISIBLE);

        } else holder.showText.setVisibility(View.GONE);

        if (show.progress != -1) {
            holder.progressBar.setProgress(show.progress);
            holder.progressBar.setVisibility(View.VISIBLE);

        } else holder.progressBar.setVisibility(View.GONE);

        // A new listener is made on each bind and captures this position, so a recycled holder
        // does not keep an earlier row's index.
        FavoriteRemoveTouchListener touchListener = new FavoriteRemoveTouchListener(this, position);

        holder.favoriteImage.setOnTouchListener(touchListener);

        // Every favorite row shows the filled heart icon.
        holder.favoriteImage.setImageResource(R.drawable.ic_tv_item_favorite_gray_48dp);

        if (!show.live) {
            // Load the live data in the background; the callback refreshes this row
            FavoriteFragmentHost host = (FavoriteFragmentHost) owner;
            FavoriteFragment fragment = host.fragment;
            // The channel handed to the updater comes from fragment.shows, not from items, so both
            // lists must hold the same channels in the same order.
            new Thread(new LiveStatusUpdater(fragment.viewModel, fragment.shows.get(position),
                    new FavoriteLoadCallback(host, position))).start();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

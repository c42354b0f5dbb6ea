/*
 * Binds channels to tv_item rows in a RecyclerView. Each bind loads the logo with Glide and shows
 * or hides the hour, current show and progress bar depending on which live data is present. It
 * also sets the favorite icon and attaches a touch listener for toggling the favorite. For a
 * channel not yet live, it starts a LiveStatusUpdater thread with an ItemRefreshCallback. If the
 * scrape finds the current show, it sets live and the row is redrawn; otherwise a later bind tries
 * again.
 */
package app.tvguide;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.britetia.tvromania.R;
import com.britetia.web.RemoteFragment;
import com.britetia.web.RemoteAdapterListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ShowListAdapter extends RecyclerView.Adapter
{
    public ArrayList<Channel> items;
    /**
     * This must be a RemoteAdapterListener, since onBindViewHolder casts it to reach the fragment
     * and its view model.
     */
    public RemoteFragment.RemoteAdapterCallback listener;

    public ShowListAdapter(ArrayList<Channel> list, RemoteFragment.RemoteAdapterCallback callback)
    {
        this.items = list;
        this.listener = callback;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_item, parent, false);
        return new TvItemViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        TvItemViewHolder tvViewHolder = (TvItemViewHolder) holder;
        if (items.size() == 0)
        {
            return;
        }
        final Channel item = items.get(position);

        Glide.with(tvViewHolder.context).load(item.imageUrl).placeholder(R.drawable.ic_placeholder_tv_48dp).into(tvViewHolder.image);

        tvViewHolder.titleText.setText(item.title);

        if (item.startTime != null)
        {
            tvViewHolder.hourText.setText(item.startTime);
            tvViewHolder.hourText.setVisibility(View.VISIBLE);
        }
        else
        {
            tvViewHolder.hourText.setVisibility(View.GONE);
        }

        if (item.currentShow != null)
        {
            tvViewHolder.showText.setText(item.currentShow);
            tvViewHolder.showText.setVisibility(View.VISIBLE);
        }
        else
        {
            tvViewHolder.showText.setVisibility(View.GONE);
        }

        // -1 is the Channel default for unknown progress.
        if (item.progress != -1)
        {
            tvViewHolder.progressBar.setProgress(item.progress);
            tvViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            tvViewHolder.progressBar.setVisibility(View.GONE);
        }

        //Listen to the favorite toggle click
        RemoteFavoriteToggleListener toggleListener = new RemoteFavoriteToggleListener(this, position, tvViewHolder);
        tvViewHolder.favoriteImage.setOnTouchListener(toggleListener);
        // The favorite state and the live scrape use fragment.tvItems at the same position, so
        // that list must line up with items.
        RemoteFragment fragment = ((RemoteAdapterListener) listener).fragment;
        FavoritesViewModel viewModel = fragment.viewModel;
        Channel channel = fragment.tvItems.get(position);
        // contains uses Channel.equals. A sheet channel therefore matches a stored favorite with
        // the same title, source and image, even though they are different objects.
        tvViewHolder.favoriteImage.setImageResource(viewModel.favorites.contains(channel)
                ? R.drawable.ic_tv_item_favorite_gray_48dp
                : R.drawable.ic_tv_item_favorite_border_gray_48dp);

        // Every bind of a row that is not yet live starts a new thread. Rebinding before a scrape
        // finishes starts another one.
        if (!item.live)
        {
            //Fetch what the channel airs now, then refresh this row
            ItemRefreshCallback refreshCallback = new ItemRefreshCallback((RemoteAdapterListener) listener, position);
            new Thread(new LiveStatusUpdater(viewModel, channel, refreshCallback)).start();
        }
    }
}

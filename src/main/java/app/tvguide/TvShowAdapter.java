/*
 * Binds a channel's schedule, a list of ScheduleItem entries, to rows built from the tv_show_item
 * layout. Every row gets the hour, title and description. A progress bar appears only for the show
 * on air. An alarm icon appears only for upcoming shows, and its image depends on whether the
 * activity already has a matching entry. The owner must be a TvShowsAdapterHost so that the
 * activity's shows list and lookup can be reached.
 */
package app.tvguide;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.britetia.tvromania.R;
import com.britetia.web.TvShowsActivity;

import java.util.ArrayList;

public class TvShowAdapter extends RecyclerView.Adapter {
    public TvShowsActivity.OnShowClickListener owner;
    public ArrayList<ScheduleItem> items;

    public TvShowAdapter(final ArrayList<ScheduleItem> items, final TvShowsActivity.OnShowClickListener owner) {
        this.items = items;
        this.owner = owner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_show_item, parent, false);
        return new ScheduleViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ScheduleViewHolder holder = (ScheduleViewHolder) viewHolder;

        if (items.size() == 0)
            return;

        ScheduleItem item = items.get(position);

        holder.hourText.setText(item.hour);
        holder.titleText.setText(item.showTitle);
        holder.descText.setText(item.description);

        // Both branches set the progress and the visibility, so a recycled holder never keeps
        // another row's bar.
        if (item.onAir) {
            holder.progressBar.setProgress(item.progress);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setProgress(0);
            holder.progressBar.setVisibility(View.GONE);
        }

        // The listener captures this bind's position and is attached even when the alarm icon is
        // hidden; a GONE view receives no touches.
        TvShowFavoriteTouchListener touchListener = new TvShowFavoriteTouchListener(this, position);

        if (item.upcoming) {
            holder.alarmImage.setVisibility(View.VISIBLE);

            // The owner must be a TvShowsAdapterHost. The lookup reads activity.shows at the
            // same position, so that list has to line up with items.
            TvShowsActivity activity = ((TvShowsActivity.TvShowsAdapterHost) owner).activity;
            boolean hasItem = activity.findMatchingItem(activity.shows.get(position)) != null;
            // A match shows the remove-alarm icon, and no match shows the add-alarm icon.
            holder.alarmImage.setImageResource(hasItem ? R.drawable.ic_tv_show_remove_alarm_gray_24dp : R.drawable.ic_tv_show_add_alarm_gray_24dp);

        } else {
            holder.alarmImage.setVisibility(View.GONE);
        }

        holder.alarmImage.setOnTouchListener(touchListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

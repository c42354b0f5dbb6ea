/*
 * Finds the views of one tv_item row once, at creation, for FavoriteAdapter and the heart-icon
 * touch listeners: the channel image, title, live start hour, current show, progress bar and
 * favorite icon. The row's Context is kept for Glide image loads.
 */
package app.tvguide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetia.tvromania.R;

public class TvItemViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public ImageView image;
    public TextView titleText, hourText, showText;
    public ProgressBar progressBar;
    public ImageView favoriteImage;

    public TvItemViewHolder(View view) {
        super(view);
        context = view.getContext();
        image = view.findViewById(R.id.tv_item_image);
        titleText = view.findViewById(R.id.tv_item_title_text);
        hourText = view.findViewById(R.id.tv_item_live_hour_text);
        showText = view.findViewById(R.id.tv_item_live_show_text);
        progressBar = view.findViewById(R.id.tv_item_live_progress);
        favoriteImage = view.findViewById(R.id.tv_item_favorite_image);
    }
}

/*
 * Finds the views of one movie_item row once, when the holder is created, so MovieAdapter can bind
 * rows without repeated view lookups. It also keeps the row's Context for Glide image loads.
 */
package app.tvguide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetia.tvromania.R;

public class MovieViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public ImageView image;
    public TextView stationsText, hourText, titleText, descriptionText;
    public ImageView alarmImage;

    public MovieViewHolder(View view) {
        super(view);
        // This is the context of the view that was inflated, and MovieAdapter passes it to
        // Glide.with.
        context = view.getContext();
        image = view.findViewById(R.id.movie_item_image);
        stationsText = view.findViewById(R.id.movie_item_stations_text);
        hourText = view.findViewById(R.id.movie_item_hour_text);
        titleText = view.findViewById(R.id.movie_item_title_text);
        descriptionText = view.findViewById(R.id.movie_item_description_text);
        alarmImage = view.findViewById(R.id.movie_item_alarm_image);
    }
}

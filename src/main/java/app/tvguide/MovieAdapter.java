/*
 * Binds a list of Movie records to RecyclerView rows built from the movie_item layout. Each poster
 * is loaded with Glide, and the text fields are copied straight into the MovieViewHolder. The
 * adapter keeps the list reference it was given, so changes to that list appear only after the
 * adapter is notified.
 */
package app.tvguide;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britetia.tvromania.R;

import java.util.ArrayList;

public class MovieAdapter extends RecyclerView.Adapter {

    public ArrayList<Movie> movies;

    public MovieAdapter(final ArrayList<Movie> items) {
        this.movies = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false);

        return new MovieViewHolder(view);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;

        if (movies.size() == 0)
            return;

        Movie item = movies.get(position);

        // Glide shows the placeholder drawable while the image loads.
        Glide.with(holder.context)
                .load(item.imageUrl)
                .placeholder(R.drawable.ic_placeholder_tv_48dp)
                .into(holder.image);

        // All four text views are set on every bind, so a recycled row does not keep an earlier
        // movie's text.
        holder.stationsText.setText(item.stations);

        holder.hourText.setText(item.hour);
        holder.titleText.setText(item.title);
        holder.descriptionText.setText(item.description);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }
}

/*
 * Lists the favorite channels held by an activity-scoped FavoritesViewModel. The view model is
 * fetched in onCreate and the list views are built in onCreateView. onActivityCreated, which needs
 * both, then fills them with an error message, an empty message, or a FavoriteAdapter whose tap
 * handler opens TvShowsActivity for the tapped channel. onStop clears the live flag on every
 * channel in that same list, so it depends on onActivityCreated having set shows.
 */
package com.britetia.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.lifecycle.ViewModelProviders;

import app.tvguide.Channel;
import app.tvguide.FavoriteAdapter;
import app.tvguide.FavoritesViewModel;
import app.tvguide.RecyclerItemTouchListener;

import com.britetia.tvromania.R;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {

    public static final String TAG = FavoriteFragment.class.getSimpleName();

    public FavoriteAdapter adapter;
    public RecyclerView recyclerView;
    public TextView emptyTextView;
    public ArrayList<Channel> shows;

    public RecyclerView.LayoutManager layoutManager;

    public FavoritesViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the view model to the activity shares one instance with the activity's other
        // fragments and keeps it across configuration changes.
        viewModel = ViewModelProviders.of(getActivity()).get(FavoritesViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tv_view, container, false);
        recyclerView = rootView.findViewById(R.id.tv_recycler_view);

        recyclerView.setHasFixedSize(true);

        // Landscape gets two vertical staggered columns; any other orientation gets a
        // single-column list.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        recyclerView.setLayoutManager(layoutManager);

        emptyTextView = rootView.findViewById(R.id.tv_no_content_text_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle argument) {
        super.onActivityCreated(argument);

        // shows refers to the view model's own list, so the live flags cleared in onStop change
        // the shared Channel objects.
        shows = viewModel.favorites;

        // An error takes precedence over the list, even when the list has items.
        if (viewModel.tvError) {
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setText(getString(R.string.error_service_temporarily_unavailable));
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            if (shows.isEmpty()) { // There are no shows in favorites
                recyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            } else { // There were some favorites shows
                adapter = new FavoriteAdapter(shows, new FavoriteFragmentHost(this));

                // Removing the item animator turns off change and move animations.
                recyclerView.setItemAnimator(null);

                recyclerView.setAdapter(adapter);

                recyclerView //
                        .addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(final View view, final int position) {
                                // The tapped position indexes shows directly, so the adapter has
                                // to present channels in that list's order.
                                startActivity(new Intent(getActivity(), TvShowsActivity.class) //
                                                .putExtra("tv_source", shows.get(position).source) //
                                                .putExtra("tv_item_name", shows.get(position).title) //
                                );
                            }
                        }));
            }
                }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Any channel is no longer live
        for (Channel channel : shows) {
            channel.live = false;
        }
    }

    /**
     * A marker type with no methods; FavoriteFragmentHost implements it to pass the fragment on to
     * FavoriteAdapter.
     */
    public interface ShowClickListener {

    }

}

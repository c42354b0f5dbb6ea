/*
 * Shows the series list kept in the view model's liveShows, reusing the movie layout, the same
 * view ids and MovieAdapter. onCreateView builds the RecyclerView and a status text.
 * onActivityCreated shows a loading message, binds the adapter to the shared list, and then either
 * starts a MovieFetchTask from the series_list_site address or scrolls at once. The fetch callback
 * fills the list only if it is still empty, then scrolls; if nothing is returned, it shows an
 * unavailable message instead. scrollToUpcomingEpisode moves to the first item timed at or after
 * now and then reveals the list.
 */
package com.britetia.web;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProviders;

import app.tvguide.MovieAdapter;
import app.tvguide.Movie;
import app.tvguide.FavoritesViewModel;
import app.tvguide.MovieFetchTask;

import com.britetia.tvromania.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SeriesFragment extends Fragment
{
    public static final String TAG = SeriesFragment.class.getSimpleName();

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TextView noContentText;

    public MovieAdapter adapter;

    public FavoritesViewModel viewModel;

    public ArrayList<Movie> series;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Scoped to the host activity, so liveShows and the error flags come from one instance
        // shared by that activity's fragments.
        viewModel = ViewModelProviders.of( getActivity() ).get( FavoritesViewModel.class );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle bundle )
    {
        View rootView = inflater.inflate( R.layout.movie_view, container, false );

        recyclerView = rootView.findViewById( R.id.movie_recycler_view );

        // The RecyclerView's own size doesn't depend on its items, so adapter updates need not
        // relayout its parent.
        recyclerView.setHasFixedSize( true );

        // Two grid columns in landscape, one list column otherwise, chosen each time the view is
        // built.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            layoutManager = new GridLayoutManager( getActivity(), 2,
                    RecyclerView.VERTICAL, false );
        }
        else
        {
            layoutManager = new LinearLayoutManager( getActivity() );
        }

        recyclerView.setLayoutManager( layoutManager );

        noContentText = rootView.findViewById( R.id.movie_no_content_text_view );

        return rootView;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // The list starts hidden; only scrollToUpcomingEpisode or showUnavailableError changes
        // this state.
        recyclerView.setVisibility( View.GONE );
        noContentText.setText( getString( R.string.series_fragment_loading_text ) );
        noContentText.setVisibility( View.VISIBLE );

        // Holding the view model's own list means entries added below stay there, and the adapter
        // shows them after notifyDataSetChanged.
        series = viewModel.liveShows;

        adapter = new MovieAdapter( series );

        recyclerView.setAdapter( adapter );

        // A list that already has entries is not fetched again; it is only positioned.
        if ( series.isEmpty() )
        {
            // create the request and fetch the results
            new MovieFetchTask( viewModel, getString( R.string.series_list_site ),
                    new FavoritesViewModel.MovieListCallback()
                    {
                        @Override
                        public void onMoviesLoaded( ArrayList<Movie> movieArrayList )
                        {
                            // A fetch started by an earlier view of this tab may have filled the list already
                            if ( series.isEmpty() )
                            {
                                series.addAll( movieArrayList );
                            }
                            // Refresh the list
                            adapter.notifyDataSetChanged();

                            scrollToUpcomingEpisode();
                        }

                        @Override
                        public void onEmpty()
                        {
                            showUnavailableError( SeriesFragment.this );
                        }
                    } ).execute();
        }
        else
        {
            scrollToUpcomingEpisode();
        }
    }

    /**
     * Fetch callbacks can run after the fragment has left its activity, and Fragment.getString
     * throws IllegalStateException when it isn't attached, so the views are only changed while it
     * is added.
     */
    public static void showUnavailableError( SeriesFragment fragment )
    {
        // Only while the fragment is attached to an activity
        if ( fragment.getActivity() != null && fragment.isAdded() )
        {
            fragment.recyclerView.setVisibility( View.GONE );
            fragment.noContentText.setText( fragment.getString( R.string.error_service_temporarily_unavailable ) );
            fragment.noContentText.setVisibility( View.VISIBLE );
        }
    }

    public final void scrollToUpcomingEpisode()
    {
        // Both formatters use the default time zone; the GMT calendar contributes only the current
        // instant through getTime(), so currentDate is today in that default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "dd-MM-yyyy" );
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
        String currentDate = dateFormat.format( calendar.getTime() );

        SimpleDateFormat hourFormat = new SimpleDateFormat( "dd-MM-yyyy HH:mm" );

        // Setting the same adapter again clears the current item views and forces a fresh layout
        // from series before scrolling.
        recyclerView.setAdapter( adapter );

        // Find first item that starts with current time (first next upcoming episode)
        for ( int i = 0; i < series.size(); ++i )
        {
            Movie movie = series.get( i );

            Date hour = null;

            try
            {
                // movie.hour is expected as HH:mm and is placed on today's date; an unparsable
                // value leaves hour null, so the item is passed over.
                hour = hourFormat.parse( currentDate + " " + movie.hour );
            }
            catch ( ParseException e )
            {
                e.printStackTrace();
            }

            // For example, at 21:10 with hours 20:00, 21:00 and 22:30, position 2 is the first at
            // or after now and is scrolled to. With no such item, no scroll is made.
            if ( hour != null && hour.getTime() >= calendar.getTime().getTime() )
            {
                recyclerView.scrollToPosition( i );
                break;
            }
        }

        // Runs even when no item matched, so the list always becomes visible once this method
        // completes.
        noContentText.setVisibility( View.GONE );
        recyclerView.setVisibility( View.VISIBLE );
    }
}

/*
 * Shows the movie list held in the shared activity-scoped view model, and fetches it only while
 * that list is still empty. onCreateView builds the RecyclerView and a status text.
 * onActivityCreated hides the list behind a loading message, attaches a MovieAdapter over the view
 * model's own list, and then either starts a MovieFetchTask or goes straight to
 * scrollToUpcomingEpisode. The fetch callback fills the shared list and scrolls, or shows an
 * unavailable message when nothing comes back. Apart from the error path, scrollToUpcomingEpisode
 * is the only step that reveals the list.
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

public class MovieFragment extends Fragment
{
    public static final String TAG = MovieFragment.class.getSimpleName();

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TextView noContentText;

    public MovieAdapter adapter;

    public FavoritesViewModel viewModel;

    public ArrayList<Movie> movies;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Scoping to the activity gives this fragment the same FavoritesViewModel instance as the
        // other fragments of that activity.
        viewModel = ViewModelProviders.of( getActivity() ).get( FavoritesViewModel.class );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle bundle )
    {
        View rootView = inflater.inflate( R.layout.movie_view, container, false );

        recyclerView = rootView.findViewById( R.id.movie_recycler_view );

        // Tells RecyclerView that its own size does not depend on its contents, so adapter changes
        // need not relayout the parent.
        recyclerView.setHasFixedSize( true );

        // Landscape gets a two-column vertical grid and portrait a single-column list; the choice
        // is made each time the view is created.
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

        // The list stays hidden behind this loading text until scrollToUpcomingEpisode or
        // showUnavailableError replaces it.
        recyclerView.setVisibility( View.GONE );
        noContentText.setText( getString( R.string.movies_fragment_loading_text ) );
        noContentText.setVisibility( View.VISIBLE );

        // This is a reference to the view model's list, not a copy, so entries added to it stay in
        // the view model, and the adapter sees them after notifyDataSetChanged.
        movies = viewModel.movies;

        adapter = new MovieAdapter( movies );

        recyclerView.setAdapter( adapter );

        // A non-empty list is shown as is, with no new request.
        if ( movies.isEmpty() )
        {
            // create the request and fetch the results
            new MovieFetchTask( viewModel, getString( R.string.movie_list_site ),
                    new FavoritesViewModel.MovieListCallback()
                    {
                        @Override
                        public void onMoviesLoaded( ArrayList<Movie> movieArrayList )
                        {
                            // A fetch started by an earlier view of this tab may have filled the list already
                            if ( movies.isEmpty() )
                            {
                                movies.addAll( movieArrayList );
                            }
                            // Refresh the list
                            adapter.notifyDataSetChanged();

                            scrollToUpcomingEpisode();
                        }

                        @Override
                        public void onEmpty()
                        {
                            showUnavailableError( MovieFragment.this );
                        }
                    } ).execute();
        }
        else
        {
            scrollToUpcomingEpisode();
        }
    }

    /**
     * Runs from the fetch callback, which can arrive after the fragment is detached. The check
     * matters because Fragment.getString throws IllegalStateException when the fragment is not
     * attached.
     */
    public static void showUnavailableError( MovieFragment fragment )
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
        // Both formatters use the default time zone. The GMT calendar only supplies the current
        // instant through getTime(), so currentDate is today's date in the default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "dd-MM-yyyy" );
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
        String currentDate = dateFormat.format( calendar.getTime() );

        SimpleDateFormat hourFormat = new SimpleDateFormat( "dd-MM-yyyy HH:mm" );

        // Setting the same adapter again makes the RecyclerView drop its current item views and
        // lay out again from the list before scrolling.
        recyclerView.setAdapter( adapter );

        // Find first item that starts with current time (first next upcoming episode)
        for ( int i = 0; i < movies.size(); ++i )
        {
            Movie movie = movies.get( i );

            Date hour = null;

            try
            {
                // Each movie.hour is read as HH:mm on today's date; a value that doesn't parse
                // leaves hour null, and that item is skipped.
                hour = hourFormat.parse( currentDate + " " + movie.hour );
            }
            catch ( ParseException e )
            {
                e.printStackTrace();
            }

            // For example, at 19:45 with hours 18:00, 19:30 and 20:15, the first two fall before
            // now and position 2 is scrolled to. If no item qualifies, no scroll happens.
            if ( hour != null && hour.getTime() >= calendar.getTime().getTime() )
            {
                recyclerView.scrollToPosition( i );
                break;
            }
        }

        // Reached whether or not a match was found, so the list is shown even when nothing is
        // upcoming.
        noContentText.setVisibility( View.GONE );
        recyclerView.setVisibility( View.VISIBLE );
    }
}

/*
 * Lists channels from the shared activity-scoped view model and opens TvShowsActivity for a tapped
 * channel. onCreateView builds the RecyclerView with a two-span staggered grid in landscape, or a
 * single-column list otherwise. onActivityCreated attaches a ShowListAdapter over the view model's
 * sheetItems list and registers a touch listener that reads that same list by position. When the
 * list is empty, it shows a loading message and runs a SheetFetchTask, whose callback either
 * refreshes and reveals the list or shows an unavailable message. onStop clears the live flag on
 * every channel in the shared list.
 */
package com.britetia.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.lifecycle.ViewModelProviders;

import app.tvguide.RecyclerItemTouchListener;
import app.tvguide.ShowListAdapter;
import app.tvguide.Channel;
import app.tvguide.FavoritesViewModel;
import app.tvguide.SheetFetchTask;

import com.britetia.tvromania.R;

import java.util.ArrayList;

public class RemoteFragment extends Fragment
{
    public static final String TAG = RemoteFragment.class.getSimpleName();

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TextView noContentText;

    public ShowListAdapter adapter;
    public ArrayList<Channel> tvItems;

    public FavoritesViewModel viewModel;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Scoped to the host activity, so this instance is shared with the other fragments of that
        // activity.
        viewModel = ViewModelProviders.of( getActivity() ).get( FavoritesViewModel.class );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle bundle )
    {
        View rootView = inflater.inflate( R.layout.tv_view, container, false );

        recyclerView = rootView.findViewById( R.id.tv_recycler_view );

        recyclerView.setHasFixedSize( true );

        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            // Two vertical spans in landscape; a staggered grid lets rows of different heights
            // pack without aligning across columns.
            layoutManager = new StaggeredGridLayoutManager( 2,
                    RecyclerView.VERTICAL );
        }
        else
        {
            layoutManager = new LinearLayoutManager( getActivity() );
        }

        recyclerView.setLayoutManager( layoutManager );

        noContentText = rootView.findViewById( R.id.tv_no_content_text_view );

        return rootView;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // A reference to the view model's list, not a copy, so the adapter, the touch handler and
        // onStop all act on the same Channel objects.
        tvItems = viewModel.sheetItems;

        adapter = new ShowListAdapter( tvItems,
                new RemoteAdapterListener(this) );

        // With no item animator, changes to rows are redrawn at once rather than animated.
        recyclerView.setItemAnimator( null );
        recyclerView.setAdapter( adapter );

        // Register the item touch listener that opens the selected channel
        recyclerView.addOnItemTouchListener( new RecyclerItemTouchListener( getActivity(),
                new RecyclerItemTouchListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick( View v, int position )
                    {
                        // The position indexes tvItems, the same list the adapter shows, so the
                        // extras come from the tapped row's Channel: its source under tv_source
                        // and its title under tv_item_name.
                        Intent intent = new Intent( getActivity(),
                                TvShowsActivity.class )
                                .putExtra( "tv_source",
                                        tvItems.get( position ).source )
                                .putExtra( "tv_item_name",
                                        tvItems.get( position ).title );

                        startActivity( intent );
                    }
                }
        ) );


        // Visibility is changed only when a fetch is needed; an already filled list keeps the
        // visibility its layout gives it.
        if ( tvItems.isEmpty() )
        {
            recyclerView.setVisibility( View.GONE );
            noContentText.setText( getString( R.string.remote_fragment_loading_text ) );
            noContentText.setVisibility( View.VISIBLE );

            // create the request and fetch the results
            new SheetFetchTask( viewModel, new FavoritesViewModel.FetchCallback()
            {
                // The callback adds nothing to tvItems itself; it only redraws whatever the shared
                // list holds at this point and then shows it.
                @Override
                public void onLoaded()
                {
                    // Refresh the list
                    adapter.notifyDataSetChanged();
                    noContentText.setVisibility( View.GONE );
                    recyclerView.setVisibility( View.VISIBLE );
                }

                @Override
                public void onEmpty()
                {
                    showUnavailableError( RemoteFragment.this );
                }
            } ).execute();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Because tvItems is the view model's list, clearing live here changes the shared Channel
        // objects, which the next view of this fragment also uses.
        for ( Channel channel : tvItems )
        {
            channel.live = false;
        }
    }

    /**
     * Called from the fetch callback, which may arrive after detachment; getString throws
     * IllegalStateException on a detached fragment, so nothing is touched unless the fragment is
     * added.
     */
    public static void showUnavailableError( RemoteFragment fragment )
    {
        // Only while the fragment is attached to an activity
        if ( fragment.getActivity() != null && fragment.isAdded() )
        {
            fragment.recyclerView.setVisibility( View.GONE );
            fragment.noContentText.setText( fragment.getString( R.string.error_service_temporarily_unavailable ) );
            fragment.noContentText.setVisibility( View.VISIBLE );
        }
    }

    public interface RemoteAdapterCallback
    {
    }
}

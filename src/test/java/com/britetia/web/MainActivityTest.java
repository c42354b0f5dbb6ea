/*
 * Starts MainActivity under Robolectric twice. With no active network, it shows an error dialog
 * whose negative button finishes the activity. With the data in stubs/data served, it shows the
 * action bar, the ad fragment and five navigation tabs, and each tab brings up its own fragment
 * and title.
 */
package com.britetia.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.tvguide.FavoritesViewModel;

import com.britetia.tvromania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutNetworkShowsErrorAndExitCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the test makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.error_title), shadowOf(d).getTitle().toString());
        assertEquals(a.getString(R.string.error_connection_unavailable), shadowOf(d).getMessage().toString());
        // The dialog alone does not finish the activity; only the button does, once the looper
        // runs.
        assertFalse(a.isFinishing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void withNetworkEachTabOpensItsFragment() {
        TestSupport.serve("stubs/data");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(a.getSupportActionBar().isShowing());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.ads_fragment) instanceof AdsFragment);
        assertEquals(5, a.navView.getMenu().size());
        // Starts on remote, which is selected at launch and so is not clicked, then visits the
        // other four tabs and returns to remote; i % 5 maps the sixth step back to the first
        // fragment and title.
        int[] tabs = {R.id.navigation_remote, R.id.navigation_favorite, R.id.navigation_movies,
                R.id.navigation_series, R.id.navigation_more, R.id.navigation_remote};
        int[] titles = {R.string.title_remote, R.string.title_favorite, R.string.title_movies,
                R.string.title_series, R.string.title_more};
        Class<?>[] types = {RemoteFragment.class, FavoriteFragment.class, MovieFragment.class,
                SeriesFragment.class, MoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) {
                a.findViewById(tabs[i]).performClick();
            }
            shadowOf(getMainLooper()).idle();
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(types[i % 5], f.getClass());
            assertEquals(a.getString(titles[i % 5]), a.getSupportActionBar().getTitle().toString());
            // The bottom bar's selection must follow each click.
            assertEquals(tabs[i], a.navView.getSelectedItemId());
        }
        FavoritesViewModel vm = new ViewModelProvider(a).get(FavoritesViewModel.class);
        // Waits until the movie and live-show fetches started at launch have filled the view
        // model.
        TestSupport.waitFor(() -> !vm.movies.isEmpty() && !vm.liveShows.isEmpty());
    }
}

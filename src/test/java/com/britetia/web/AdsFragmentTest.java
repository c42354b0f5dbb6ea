/*
 * Starts MainActivity against the data in stubs/data. It checks that the ad fragment's banner is
 * the layout's ad_view, that it stays GONE, and that a failed ad load was logged as an error under
 * AdsFragment.TAG. The last wait lets the view model's sheet items arrive before the test ends.
 */
package com.britetia.web;

import static org.junit.Assert.*;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.tvguide.FavoritesViewModel;

import com.britetia.tvromania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {

    @Test
    public void bannerStaysHiddenAndFailedLoadIsLogged() {
        TestSupport.serve("stubs/data");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsFragment f = (AdsFragment) a.getSupportFragmentManager().findFragmentById(R.id.ads_fragment);
        assertSame(f.adView, a.findViewById(R.id.ad_view));
        assertEquals(View.GONE, f.adView.getVisibility());
        assertTrue(ShadowLog.getLogsForTag(AdsFragment.TAG).stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("Failed to load")));
        FavoritesViewModel vm = new ViewModelProvider(a).get(FavoritesViewModel.class);
        TestSupport.waitFor(() -> !vm.sheetItems.isEmpty());
    }
}

/*
 * Robolectric tests for the More tab of MainActivity. openMore serves the stubs/data folder,
 * builds the activity and waits until the activity's FavoritesViewModel has its sheet items. It
 * then switches to the tab through the bottom navigation. Each card click is checked by reading
 * the next started activity intent. The rate card's visibility is checked against the view model's
 * tvError and movieError flags, so after each flag change the test leaves and re-enters the tab to
 * get a fresh fragment.
 */
package com.britetia.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.tvguide.FavoritesViewModel;

import com.britetia.tvromania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    MainActivity a;
    /**
     * Taken from the activity's ViewModelProvider, so the test changes the same instance the
     * activity holds.
     */
    FavoritesViewModel vm;

    MoreFragment openMore() {
        TestSupport.serve("stubs/data");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        vm = new ViewModelProvider(a).get(FavoritesViewModel.class);
        // Idles the main looper until the background load has filled sheetItems, or throws after
        // the timeout in TestSupport.waitFor.
        TestSupport.waitFor(() -> !vm.sheetItems.isEmpty());
        return (MoreFragment) tab(R.id.navigation_more);
    }

    Object tab(int id) {
        a.findViewById(id).performClick();
        // Idling runs the queued navigation work, so the new fragment is primary before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    Intent click(int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started no activity, which the last check in
        // cardsStartTheirIntents relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void cardsStartTheirIntents() throws Exception {
        MoreFragment f = openMore();
        String pkg = a.getPackageName();
        assertEquals(a.getPackageManager().getPackageInfo(pkg, 0).versionName, f.appVersionText.getText().toString());
        Intent i = click(R.id.evaluate_card_view);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.android.vending", i.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, i.getDataString());
        i = click(R.id.share_card_view);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + pkg));
        i = click(R.id.other_apps_card_view);
        assertEquals("com.android.vending", i.getPackage());
        assertEquals("https://play.google.com/store/apps/dev?id=" + a.getString(R.string.app_dev), i.getDataString());
        i = click(R.id.website_card_view);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(a.getString(R.string.app_website), i.getDataString());
        i = click(R.id.contact_card_view);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{a.getString(R.string.app_dev_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        i = click(R.id.privacy_card_view);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(a.getString(R.string.app_privacy_policy), i.getDataString());

        // With checkActivities(true), the shadow application refuses intents that no installed
        // activity can handle. The store intent therefore starts nothing, and the test expects the
        // error toast instead.
        shadowOf(a.getApplication()).checkActivities(true);
        assertNull(click(R.id.evaluate_card_view));
        assertEquals(a.getString(R.string.error_playstore_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateCardHiddenOnEitherErrorFlag() {
        assertEquals(View.VISIBLE, openMore().evaluateCardView.getVisibility());
        // Setting the flag does not touch the shown fragment, so a round trip through the remote
        // tab yields a new More fragment that applies it.
        vm.tvError = true;
        tab(R.id.navigation_remote);
        MoreFragment f = (MoreFragment) tab(R.id.navigation_more);
        assertEquals(View.GONE, f.evaluateCardView.getVisibility());
        assertEquals(View.VISIBLE, f.shareCardView.getVisibility());
        vm.tvError = false;
        // tvError is cleared first, so this half proves that movieError alone also hides the card.
        vm.movieError = true;
        tab(R.id.navigation_remote);
        assertEquals(View.GONE, ((MoreFragment) tab(R.id.navigation_more)).evaluateCardView.getVisibility());
    }
}

/*
 * Shows a banner ad in its own layout and keeps it hidden until an ad actually loads. onCreateView
 * inflates the layout, starts Mobile Ads initialisation, hides the AdView, attaches a listener
 * that shows it on load and hides it on failure, then requests an ad at once. The pause, resume
 * and destroy callbacks pass the fragment's lifecycle on to the AdView, which stays null until
 * onCreateView has run.
 */
package com.britetia.web;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.britetia.tvromania.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsFragment extends Fragment {

    public static final String TAG = AdsFragment.class.getSimpleName();

    public AdView adView;

    /**
     * Pausing the ad while the fragment is not in the foreground stops its refresh work; the null
     * check covers a pause that comes before the view was created.
     */
    @Override
public void onPause() {
    if (adView != null) {
        adView.pause();
    }
    super.onPause();
}

    @Override
public void onResume() {
    super.onResume();
    if (adView != null) {
        adView.resume();
    }
}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The AdView is destroyed along with the view that holds it, before the superclass tears that
     * view down.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_ads, container, false);

        // The completion callback is empty, so the ad request below goes out without waiting for
        // initialisation to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) { // Ads have been initialized
            }
        });

        adView = inflatedView.findViewById(R.id.ad_view);
        // Starting hidden keeps an empty banner slot off the screen until onAdLoaded makes it
        // visible.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                // A failed load hides the view again and logs the error code, so no blank banner
                // remains.
                adView.setVisibility(View.GONE);
                Log.e(TAG, "onCreateView: Failed to load add error=" + errorCode);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return inflatedView;
    }

}

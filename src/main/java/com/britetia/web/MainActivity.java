/*
 * Hosts the app's bottom navigation once a network is found. onCreate sets the layout and checks
 * the active network. It then either shows a cancellable error dialog whose exit button is handled
 * by ExitDialogListener, or connects the navigation controller of nav_host_fragment to the action
 * bar and the bottom navigation view. With no network the navigation is never set up, so the tabs
 * stay unconnected for this activity instance.
 */
package com.britetia.web;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.tvguide.ExitDialogListener;

import com.britetia.tvromania.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    static {
        // Lets compat widgets load vector drawables from resources on versions before API 21,
        // which lack native vector support; this runs once, when the class loads.
        if (Build.VERSION.SDK_INT < 21) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public static final String TAG = MainActivity.class.getSimpleName();

    public BottomNavigationView navView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);

        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as available, while no active network
            // counts as offline.
            isNetworkAvailable = ( activeNetwork != null ) && activeNetwork.isConnectedOrConnecting();
        } else {
            Log.e(TAG, "isNetworkAvailable: Could not get connectivityManager");
        }

        if (!isNetworkAvailable) {
            String message = getString(R.string.error_connection_unavailable);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.error_title));
            builder.setMessage(message);
            builder.setNegativeButton(getString(R.string.error_exit), new ExitDialogListener(this));
            builder.show();
        } else {

            // Passing each menu ID as a set of Ids because each
            // menu should be considered as top level destinations.
            int[] ids = { R.id.navigation_remote, R.id.navigation_favorite, R.id.navigation_movies, R.id.navigation_series, R.id.navigation_more};
            // Destinations in this set are treated as top level, so the action bar shows no Up
            // arrow on them; all five tab ids are added.
            final Set<Integer> topLevelDestinations = new HashSet<>();
            for (int id : ids) {
                topLevelDestinations.add(id);
            }

            AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).build();
            
            // requireViewById throws if the activity has no nav_host_fragment view, so a layout
            // without one fails here.
            NavController navController = Navigation.findNavController(ActivityCompat.requireViewById(this, R.id.nav_host_fragment));
            if (navController == null) {
                throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
            }

            // The action bar title follows the label of the current destination.
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

            // Tab taps navigate, and each destination change selects its tab again.
            NavigationUI.setupWithNavController(navView, navController);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

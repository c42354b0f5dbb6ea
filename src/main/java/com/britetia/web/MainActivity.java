package com.britetia.web;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.navigation.NavController;

import b.b.k.h;
import b.b.k.j;
import b.b.k.r;
import b.p.u.c_2;
import b.p.u.d_2;
import b.p.u.e;

import app.tvguide.ExitDialogListener;

import com.britetia.tvromania.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends h {

    static {
        // Runs once when the class loads, before any instance exists, and only below API 21.
        if (Build.VERSION.SDK_INT < 21) {
            j.a(true);
        }
    }

    public static final String TAG = MainActivity.class.getSimpleName();

    public BottomNavigationView navView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);

        // Connectivity is checked once, at creation.
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting also counts as available.
            isNetworkAvailable = ( activeNetwork != null ) && activeNetwork.isConnectedOrConnecting();
        } else {
            Log.e(TAG, "isNetworkAvailable: Could not get connectivityManager");
        }

        // Without a network only the dialog is shown. Navigation is never wired up, and the
        // negative button is the only action offered.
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
            // Each tab id goes into the set so that all five are treated as top-level.
            final Set<Integer> topLevelDestinations = new HashSet<>();
            for (int id : ids) {
                topLevelDestinations.add(id);
            }

            c_2 appBarConfiguration = new c_2(topLevelDestinations, null, null, null);
            
            NavController navController = r.a(b.i.d.a.a(this, R.id.nav_host_fragment));
            // Fails fast with a clear message rather than letting a null controller fail later.
            if (navController == null) {
                throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131230895");
            }

            navController.addOnDestinationChangedListener(new b.p.u.b_2(this, appBarConfiguration));

            navView.setOnNavigationItemSelectedListener(new d_2(navController));
            // Held weakly so that this listener does not, by itself, keep the navigation view
            // alive.
            final WeakReference<BottomNavigationView> navViewReference = new WeakReference<>(navView);
            navController.addOnDestinationChangedListener(new e(navViewReference, navController));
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

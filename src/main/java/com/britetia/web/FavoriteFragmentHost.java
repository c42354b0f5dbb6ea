/*
 * Wraps a FavoriteFragment as a ShowClickListener, which the fragment hands to its
 * FavoriteAdapter.
 */
package com.britetia.web;

public class FavoriteFragmentHost implements FavoriteFragment.ShowClickListener {

    public final FavoriteFragment fragment;

    public FavoriteFragmentHost(final FavoriteFragment fragment) {
        this.fragment = fragment;
    }

}

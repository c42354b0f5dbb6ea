/*
 * Stores the owning RemoteFragment as a RemoteAdapterCallback, an interface that declares no
 * methods.
 */
package com.britetia.web;

public class RemoteAdapterListener implements RemoteFragment.RemoteAdapterCallback
{
    public final RemoteFragment fragment;

    public RemoteAdapterListener( RemoteFragment remoteFragment )
    {
        fragment = remoteFragment;
    }
}

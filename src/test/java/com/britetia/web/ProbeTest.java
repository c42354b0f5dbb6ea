package com.britetia.web;

import com.britetia.tvromania.R;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void channels() {
        TestSupport.serve("stubs/data");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RemoteFragment f = (RemoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        TestSupport.waitFor(() -> f.tvItems.size() == 4 && f.tvItems.get(0).live);
        assertEquals("Pro TV", f.tvItems.get(0).title);
    }
}

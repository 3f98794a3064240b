/*
 * Removes job-5 so that the Queue tab comes up empty, then signs in, checks in and opens that tab.
 * It switches the tab's segmented control to the map and waits for the map fragment's GoogleMap
 * and a camera on it. It then expects fixed camera bounds and no markers.
 */
package com.torravan.courier.jobs;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.map.JobMapFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** No jobs: the Map of an empty tab shows the courier's country, from the geocoding service. */
@RunWith(RobolectricTestRunner.class)
public class JobListMapTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void mapOfAnEmptyTabShowsTheCountryBounds() throws Exception {
        host = new Host();
        host.backend.removeJob("job-5");
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null);
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("DASHBOARD") != null);
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("DASHBOARD");
        ((TabHost) dashboard.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag("Queue");
        host.waitFor("empty Queue list", () -> {
            Fragment f = dashboard.getChildFragmentManager().findFragmentByTag("Queue");
            // Being empty is judged by the visible empty-state text, not by the adapter.
            return f != null && f.isResumed() && Host.visibleTexts(home).contains("No Jobs Available in Queue");
        });
        JobListFragment queue = (JobListFragment) dashboard.getChildFragmentManager().findFragmentByTag("Queue");

        ((ViewGroup) queue.getView().findViewById(R.id.segmented)).getChildAt(1).performClick();
        host.waitFor("map", () -> home.getSupportFragmentManager().findFragmentByTag("MAP") != null);
        JobMapFragment map = (JobMapFragment) home.getSupportFragmentManager().findFragmentByTag("MAP");
        AtomicReference<GoogleMap> googleMap = new AtomicReference<>();
        host.waitFor("map view", () -> {
            for (Fragment f : map.getChildFragmentManager().getFragments())
                if (f instanceof SupportMapFragment && googleMap.get() == null) ((SupportMapFragment) f).getMapAsync(googleMap::set);
            return googleMap.get() != null;
        });
        // The camera is read only after it is no longer null.
        host.waitFor("camera on the country", () -> googleMap.get().getCamera() != null);

        LatLngBounds bounds = googleMap.get().getCamera().getBounds();
        // The bounds are compared as text, southwest then northeast, so the double values must
        // print exactly these decimals.
        assertEquals("1.1496,103.594 1.4707,104.0885", bounds.southwest.latitude + "," + bounds.southwest.longitude + " "
                + bounds.northeast.latitude + "," + bounds.northeast.longitude);
        // With no jobs, the map must carry no markers.
        assertTrue(googleMap.get().getMarkers().isEmpty());
    }
}

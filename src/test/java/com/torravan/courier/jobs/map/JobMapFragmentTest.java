package com.torravan.courier.jobs.map;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.torravan.common.crypto.SupportMapFragmentX;
import com.torravan.common.customwidget.SegmentedButton;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;
import com.torravan.courier.jobs.JobListFragment;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs map as the courier opens it: the "Map" segment of the job list hands the list's jobs to
 * HomeActivity.openMapRequest, and the map shows a pin for every pickup and drop-off.
 */
@RunWith(RobolectricTestRunner.class)
public class JobMapFragmentTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void mapOfTheListHasAPinPerPickupAndDropAndOpensTheTappedJob() throws Exception {
        // A queue job whose pickup and drop lie apart from the seed's common spots.
        JSONObject job = host.backend.job("job-1").put("id", "job-31").put("quickReference", "Q-1031");
        place(job.getJSONObject("pickup"), 1.2801, 103.8501);
        place(job.getJSONArray("destinations").getJSONObject(0).getJSONObject("dropOff"), 1.4402, 103.7802);
        host.backend.putJob(job);

        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        // Alex starts checked out: check in from the check-in screen.
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null && home.findViewById(R.id.refresh).isShown());
        home.findViewById(R.id.refresh).performClick();
        // Its badge counts job-1, job-2 and job-31.
        host.waitFor("the public list with job-31", () -> list(home) != null && ids(JobContextManager.context().getJobs()).contains("job-31")
                && Host.visibleTexts(home).contains("03"));
        JobListFragment list = list(home);

        SegmentedButton segments = (SegmentedButton) list.getView().findViewById(R.id.segmented);
        segments.getChildAt(1).performClick();

        GoogleMap[] map = new GoogleMap[1];
        host.waitFor("the map", () -> {
            JobMapFragment mapScreen = mapScreen(home);
            SupportMapFragmentX view = mapScreen == null ? null : (SupportMapFragmentX) mapScreen.getChildFragmentManager().findFragmentByTag("map_fragment_tag");
            if (view != null && map[0] == null)
                view.getMapAsync(m -> map[0] = m);
            return map[0] != null && map[0].getMarkers().size() >= 6;
        });
        host.settle(300);
        // Job-1, job-2 and job-31 are on the Public tab: a pickup and a drop pin each, joined by a line.
        List<String> pins = new ArrayList<>();
        for (Marker m : map[0].getMarkers())
            pins.add(m.getPosition().latitude + "," + m.getPosition().longitude + " " + m.getTitle());
        assertEquals(pins.toString(), 6, pins.size());
        assertTrue(pins.toString(), pins.contains("1.2801,103.8501 From: Olivia Tan"));
        assertTrue(pins.toString(), pins.contains("1.4402,103.7802 To: Ravi Kumar"));
        assertEquals(3, map[0].getPolylines().size());
        // The camera frames every pin.
        LatLngBounds framed = map[0].getCamera().getBounds();
        assertTrue(framed.toString(), framed.southwest.latitude <= 1.2801 && framed.northeast.latitude >= 1.4402
                && framed.southwest.longitude <= 103.7802 && framed.northeast.longitude >= 103.9198);

        // Tapping the info window of job-31's drop pin opens that job and puts the map away.
        Marker drop = null;
        for (Marker m : map[0].getMarkers())
            if (m.getPosition().latitude == 1.4402)
                drop = m;
        map[0].getOnInfoWindowClickListener().onInfoWindowClick(drop);
        host.waitFor("job-31's detail", () -> detail(list) != null && detail(list).job.id.equals("job-31"));
        assertTrue(mapScreen(home).isHidden());
    }

    private static JobDetailFragment detail(JobListFragment list) {
        for (Fragment f : list.getChildFragmentManager().getFragments())
            if (f instanceof JobDetailFragment)
                return (JobDetailFragment) f;
        return null;
    }

    private static List<String> ids(List<AJobResponse> jobs) {
        List<String> ids = new ArrayList<>();
        for (AJobResponse j : jobs)
            ids.add(j.id);
        return ids;
    }

    private static void place(JSONObject spot, double lat, double lng) throws Exception {
        spot.getJSONObject("place").put("geoPosition", new JSONObject().put("lat", lat).put("lng", lng));
    }

    private static JobMapFragment mapScreen(HomeActivity home) {
        return (JobMapFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.HomeFragmentTags.MAP.toString());
    }

    /** The job list of the dashboard's current tab. */
    private static JobListFragment list(HomeActivity home) {
        Fragment dashboard = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.HomeFragmentTags.DASHBOARD.toString());
        if (!(dashboard instanceof DashboardFragment) || !dashboard.isAdded())
            return null;
        for (Fragment f : dashboard.getChildFragmentManager().getFragments())
            if (f instanceof JobListFragment && f.isVisible())
                return (JobListFragment) f;
        return null;
    }
}

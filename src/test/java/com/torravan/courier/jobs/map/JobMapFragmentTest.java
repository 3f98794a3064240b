package com.torravan.courier.jobs.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.torravan.common.crypto.SupportMapFragmentX;
import com.torravan.common.customwidget.SegmentedButton;
import com.torravan.courier.R;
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
import static org.robolectric.Shadows.shadowOf;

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
        // The public list: job-1, job-2 and job-31.
        GoogleMap map = openMap(home, 3);
        JobListFragment list = list(home);
        // Job-1, job-2 and job-31 are on the Public tab: a pickup and a drop pin each, joined by a line.
        List<String> pins = new ArrayList<>();
        for (Marker m : map.getMarkers())
            pins.add(m.getPosition().latitude + "," + m.getPosition().longitude + " " + m.getTitle());
        assertEquals(pins.toString(), 6, pins.size());
        assertTrue(pins.toString(), pins.contains("1.2801,103.8501 From: Olivia Tan"));
        assertTrue(pins.toString(), pins.contains("1.4402,103.7802 To: Ravi Kumar"));
        assertEquals(3, map.getPolylines().size());
        // The camera frames every pin.
        LatLngBounds framed = map.getCamera().getBounds();
        assertTrue(framed.toString(), framed.southwest.latitude <= 1.2801 && framed.northeast.latitude >= 1.4402
                && framed.southwest.longitude <= 103.7802 && framed.northeast.longitude >= 103.9198);

        // Tapping the info window of job-31's drop pin opens that job and puts the map away.
        Marker drop = null;
        for (Marker m : map.getMarkers())
            if (m.getPosition().latitude == 1.4402)
                drop = m;
        map.getOnInfoWindowClickListener().onInfoWindowClick(drop);
        host.waitFor("job-31's detail", () -> detail(list) != null && detail(list).job.id.equals("job-31"));
        assertTrue(mapScreen(home).isHidden());
    }

    /** The camera lock pressed on, off and on again: the map follows the device's next fix. */
    @Test
    public void cameraLockOnAgainFollowsTheDevice() throws Exception {
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        GoogleMap map = openMap(home, 2);
        View lock = mapScreen(home).getView().findViewById(R.id.lock_camera_btn);
        for (int press = 0; press < 3; press++) {
            lock.performClick();
            host.settle(100);
        }

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.60);
        fix.setLongitude(103.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.waitFor("the fix framed", () -> map.getCamera().getBounds().northeast.latitude >= 1.60
                && map.getCamera().getBounds().southwest.longitude <= 103.40);
    }

    /** Checks in from the check-in screen (Alex starts checked out) and opens the map of the public list's jobs. */
    private GoogleMap openMap(HomeActivity home, int jobs) {
        host.waitFor("check-in screen", () -> home.findViewById(R.id.refresh) != null && home.findViewById(R.id.refresh).isShown());
        home.findViewById(R.id.refresh).performClick();
        host.waitFor("the public list", () -> list(home) != null && Host.visibleTexts(home).contains(String.format("%02d", jobs)));

        SegmentedButton segments = (SegmentedButton) list(home).getView().findViewById(R.id.segmented);
        segments.getChildAt(1).performClick();

        GoogleMap[] map = new GoogleMap[1];
        host.waitFor("the map", () -> {
            JobMapFragment mapScreen = mapScreen(home);
            SupportMapFragmentX view = mapScreen == null ? null : (SupportMapFragmentX) mapScreen.getChildFragmentManager().findFragmentByTag("map_fragment_tag");
            if (view != null && map[0] == null)
                view.getMapAsync(m -> map[0] = m);
            return map[0] != null && map[0].getMarkers().size() >= 2 * jobs;
        });
        host.settle(300);
        return map[0];
    }

    private static JobDetailFragment detail(JobListFragment list) {
        for (Fragment f : list.getChildFragmentManager().getFragments())
            if (f instanceof JobDetailFragment)
                return (JobDetailFragment) f;
        return null;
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

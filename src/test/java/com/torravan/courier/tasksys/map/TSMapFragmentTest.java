/*
 * Opens the map from the toolbar's map item and gets the GoogleMap of the first added
 * SupportMapFragment, found by searching nested fragment managers. One test selects the bundle
 * circle, reads the point marker's info window and opens the point's tasks. Another checks for two
 * markers and one line on the to-do points, and the last sends a location fix and checks that the
 * camera bounds take it in. Markers are compared by title, and the listeners the app set on the
 * map are called directly in place of taps.
 */
package com.torravan.courier.tasksys.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task map: a circle per bundle of the list, the points of a tapped bundle joined by lines, a point opening its tasks. */
@Config(qualifiers = "+h2000dp")
public class TSMapFragmentTest extends TSModeTest {

    @Test
    public void bundleCirclesThenPointCirclesThenThePointsTasks() {
        r.home();
        r.waitShows("B-1");
        r.menu(R.id.action_map);
        GoogleMap map = map();
        // The titles must equal a one-element list, so exactly one marker, B-1's, is on the map.
        host.waitFor("a circle for B-1", () -> titles(map).equals(Arrays.asList("B-1")));
        // A tap on the circle (once the map has settled on its last drawing) selects the bundle.
        host.waitFor("the bundle selected", () -> !map.getMarkers().isEmpty() && map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0)));
        // The point marker's title is the app's point string followed by " #1". The wait ends when
        // the bundle circle has been replaced by that single point marker.
        host.waitFor("the point of B-1", () -> titles(map).equals(Arrays.asList(host.app.getString(R.string.point) + " #1")));
        Marker point = map.getMarkers().get(0);
        List<String> info = new ArrayList<>();
        // Host.collect gathers the texts of the info window view into info, so the address can be
        // checked without showing the window.
        Host.collect(map.getInfoWindowAdapter().getInfoWindow(point), info);
        assertTrue(info.toString(), info.toString().contains("1 Orchard Rd"));
        // Calls the app's info window listener directly, as a tap on the window would, which opens
        // the point's tasks.
        map.getOnInfoWindowClickListener().onInfoWindowClick(point);
        r.waitShows("Stop 1 of 1");
        r.waitShows("T-1");
    }

    @Test
    public void thePointsOfAnOpenBucketAreJoinedByLines() {
        r.home();
        r.tab("To do");
        r.waitShows("5 Tampines Ave");
        r.menu(R.id.action_map);
        GoogleMap map = map();
        // The to-do bucket's two points should give two markers joined by one polyline.
        host.waitFor("two points and a line", () -> map.getMarkers().size() == 2 && map.getPolylines().size() == 1);
    }

    /** The map follows the device: a new location fix is framed with the points. */
    @Test
    public void aNewLocationFixIsFramedWithThePoints() {
        r.home();
        r.tab("To do");
        r.waitShows("5 Tampines Ave");
        r.menu(R.id.action_map);
        GoogleMap map = map();
        host.waitFor("two points", () -> map.getMarkers().size() == 2);
        // Lets earlier camera moves finish, so the check below sees the framing done for the fix.
        host.settle(300);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.45);
        fix.setLongitude(103.65);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation on the LocationManager shadow sends the fix to the location listeners
        // the app registered.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.waitFor("the fix framed", () -> {
            LatLngBounds framed = map.getCamera().getBounds();
            // Only the northeast latitude must reach 1.45 and the southwest longitude reach
            // 103.65; the other two edges are not tested.
            return framed != null && framed.northeast.latitude >= 1.45 && framed.southwest.longitude <= 103.65;
        });
    }

    private GoogleMap map() {
        // host.current() is read on each poll, so the wait follows whichever activity shows the
        // map.
        host.waitFor("the map", () -> mapFragment(((FragmentActivity) host.current()).getSupportFragmentManager()) != null);
        GoogleMap[] out = new GoogleMap[1];
        // getMapAsync hands the map to a callback. The one-element array carries it out of the
        // lambda, and the wait below ends once it has been set.
        mapFragment(((FragmentActivity) host.current()).getSupportFragmentManager()).getMapAsync(m -> out[0] = m);
        host.waitFor("the map ready", () -> out[0] != null);
        return out[0];
    }

    /**
     * Depth-first search: returns the first added SupportMapFragment in this manager, else the
     * first one found in the child managers of added fragments. Null entries and fragments that
     * are not added are skipped.
     */
    private static SupportMapFragment mapFragment(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportMapFragment && f.isAdded())
                return (SupportMapFragment) f;
            SupportMapFragment inner = f == null || !f.isAdded() ? null : mapFragment(f.getChildFragmentManager());
            if (inner != null)
                return inner;
        }
        return null;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // Iterates over a copy of the marker list rather than the list the map returns.
        for (Marker m : new ArrayList<>(map.getMarkers()))
            out.add(m.getTitle());
        return out;
    }
}

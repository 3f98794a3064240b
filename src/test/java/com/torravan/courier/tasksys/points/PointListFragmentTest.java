/*
 * Checks a bundle's point list in the to-do tab across three tests. Directions hand off to a
 * navigation app when one resolves, and a toast appears when none does. The missions view lists
 * the merged missions, or an empty-state message for a bundle that has none. Only the first test
 * registers an activity for the navigation intent, and that is what splits the two directions
 * outcomes.
 */
package com.torravan.courier.tasksys.points;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.torravan.courier.R;
import com.torravan.courier.tasksys.TSModeTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points of a bundle, with directions to the active one and the bundle's merged missions. */
@Config(qualifiers = "+h1400dp")
public class PointListFragmentTest extends TSModeTest {

    @Test
    public void pointsWithDirectionsAndMergedMissions() {
        // The coordinates in this URI are the same string that the started intent's data is
        // checked against further down.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=1.3113,103.8636")).setPackage("com.google.android.apps.maps");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.google.android.apps.maps";
        app.activityInfo.name = "MapsActivity";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(maps, app);

        r.home();
        r.tab("To do");
        r.pick(R.id.group_list, "Tomorrow");
        r.waitShows("30 Geylang Rd");
        assertTrue(r.shows("20 Kallang Rd"));
        assertTrue(r.shows("0/2"));

        r.tap("Open in maps");
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals("google.navigation:q=1.3113,103.8636", started.getDataString());

        r.tap("Missions");
        r.waitShows("B-1");
        assertTrue(r.shows("Accept"));
    }

    @Test
    public void withoutAMapsAppDirectionsSaySo() {
        r.home();
        r.tab("To do");
        r.pick(R.id.group_list, "Tomorrow");
        r.tap("Open in maps");
        // This test registers no resolve info, so the same directions tap ends in the not-found
        // toast instead of a started activity.
        assertEquals(host.app.getString(R.string.map_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBundleWithoutMissionsSaysSo() {
        r.home();
        r.tab("To do");
        // No group is picked here, so the point that shows first belongs to a bundle whose
        // missions view is expected to be empty.
        r.waitShows("5 Tampines Ave");
        r.tap("Missions");
        r.waitShows(host.app.getString(R.string.no_mission_available));
    }
}

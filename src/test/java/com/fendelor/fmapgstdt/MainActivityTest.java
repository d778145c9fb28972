/*
 * Starts MainActivity under Robolectric, checks that its map view is an osmdroid MapView, and
 * checks that the process-wide tile system it leaves set maps longitude and latitude to
 * equal-degree tiles.
 */
package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMapOnTianditusLonLatGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.id_main_mapview) instanceof MapView);
        TileSystem tileSystem = MapView.getTileSystem();
        // At zoom 13 the grid has 8192 columns over 360° and 4096 rows over 180°:
        // (103.83+180)/360×8192 ≈ 6458.7 and (90−36.06)/180×4096 ≈ 1227.4, both floored.
        assertEquals(6458, tileSystem.getTileXFromLongitude(103.83, 13));
        assertEquals(1227, tileSystem.getTileYFromLatitude(36.06, 13));
    }
}

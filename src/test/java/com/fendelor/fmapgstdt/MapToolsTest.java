/*
 * Drives the map tools of MainActivity under Robolectric: the layer window, length and area
 * measurement, the ring test of the geometry helpers, the POI search and the position picker. The
 * activity tests build their own MainActivity and find overlays by scanning the map's overlay list
 * by class, or user layers by folder name. Measurement labels are read from MeasureOverlay's
 * private fields by reflection. The search and picker tests follow the started activity, read its
 * result intent, return to the main activity and then check where its map centred and which marker
 * it added.
 */
package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.extlayer.GisAlgorithmApI;
import com.fendelor.fmapgstdt.extlayer.MeasureOverlay;
import com.fendelor.fmapgstdt.extlayer.TextOverlay;
import com.fendelor.fmapgstdt.extlayer.TextSymbol;
import com.fendelor.fmapgstdt.search.MapSelectPosActivity;
import com.fendelor.fmapgstdt.search.SearchActivity;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.TilesOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapToolsTest extends StandIn {

    private static MapView map(MainActivity main) {
        return main.findViewById(R.id.id_main_mapview);
    }

    /**
     * Walks the overlay list in order and keeps every overlay that is an instance of type,
     * subclasses included; the list is empty, not null, when nothing matches.
     */
    private static <T extends Overlay> List<T> overlays(MainActivity main, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : map(main).getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }

    /**
     * Returns the first FolderOverlay whose name equals category, or null once that layer is off
     * the map; category must not be null, as equals is called on it.
     */
    private static FolderOverlay userLayer(MainActivity main, String category) {
        for (FolderOverlay layer : overlays(main, FolderOverlay.class)) {
            if (category.equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    /** Clicks a view in a row of one of the layer window's lists. */
    private static void clickRow(View window, int list, int position, int id) {
        ListView view = window.findViewById(list);
        // A new row view is asked from the adapter instead of the on-screen child, so the click
        // reaches the listener getView attached, even for a row not laid out yet.
        view.getAdapter().getView(position, null, view).findViewById(id).performClick();
    }

    /** Whether the annotation row the open window shows is ticked. */
    private static boolean ticked(View window, int position) {
        // Pending work runs first so the list redraws after the last click; getChildAt reads
        // laid-out children, so position counts from the first visible row.
        idle();
        ImageView check = ((ListView) window.findViewById(R.id.id_layer_service_list)).getChildAt(position).findViewById(R.id.id_layer_enable);
        // The tick is told only by the resource the drawable was made from, which Robolectric's
        // shadow records.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_baseline_check_box_24;
    }

    @Test
    public void theLayerWindowSwitchesBasesAndShowsHidesAndRemovesLayers() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.id_main_layers).performClick();
        // Robolectric's application shadow keeps the latest PopupWindow, which gives the window's
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View window = popup.getContentView();
        List<TilesOverlay> annotations = overlays(main, TilesOverlay.class);
        // The index a is used both for these overlays and for the service list rows, so their
        // orders must match.
        assertEquals(3, annotations.size());
        window.findViewById(R.id.id_layer_service_onoff).performClick();
        assertTrue(ticked(window, 0));

        String[][] bases = {{"img", "TDTimg_c"}, {"ter", "TDTter_c"}, {"vec", "TDTvec_c"}};
        int[] buttons = {R.id.id_layer_img, R.id.id_layer_ter, R.id.id_layer_vec};
        // Each base must leave exactly one annotation layer on: for b = 0 the loop expects tile
        // source TDTimg_c and only annotation 1 enabled and ticked; terrain goes with 2, vector
        // with 0.
        int[] shownAnnotation = {1, 2, 0};
        for (int b = 0; b < bases.length; b++) {
            window.findViewById(buttons[b]).performClick();
            assertEquals(bases[b][1], map(main).getTileProvider().getTileSource().name());
            for (int a = 0; a < annotations.size(); a++) {
                assertEquals(a == shownAnnotation[b], annotations.get(a).isEnabled());
                assertEquals(a == shownAnnotation[b], ticked(window, a));
            }
        }
        // After the loop the vector base is active with annotation 0 on; unticking row 0 turns
        // that layer off.
        clickRow(window, R.id.id_layer_service_list, 0, R.id.id_layer_enable);
        assertFalse(annotations.get(0).isEnabled());
        assertEquals(0, ((ListView) window.findViewById(R.id.id_layer_webservice_list)).getAdapter().getCount());

        ListView users = window.findViewById(R.id.id_layer_user_list);
        // Row 1 must be the PLACE folder, since the next clicks address it by position and the
        // checks find it by name.
        assertEquals(12, users.getAdapter().getCount());
        clickRow(window, R.id.id_layer_user_list, 1, R.id.id_layer_enable);
        assertFalse(userLayer(main, "PLACE").isEnabled());
        clickRow(window, R.id.id_layer_user_list, 1, R.id.id_layer_del);
        assertNull(userLayer(main, "PLACE"));
        assertFalse(popup.isShowing());
        // With the update flag set, pausing and resuming goes through the layer reload; the
        // deleted PLACE layer must stay gone while ROALN is still there.
        GlobalStateUtil.setUpdate(true);
        controller.pause().resume();
        assertNull(userLayer(main, "PLACE"));
        assertNotNull(userLayer(main, "ROALN"));
    }

    /** The labels the measurement shows, in the order they were added. */
    private static List<String> labels(MeasureOverlay measure) {
        List<String> texts = new ArrayList<>();
        for (Overlay child : (OverlayManager) ReflectionHelpers.getField(measure, "mOverlayManager")) {
            if (child instanceof TextOverlay) {
                for (Overlay label : (List<Overlay>) ReflectionHelpers.getField(child, "mChildren")) {
                    if (label instanceof TextSymbol) {
                        texts.add(((TextSymbol) label).getTextStr());
                    }
                }
            }
        }
        return texts;
    }

    private static void tapAt(MainActivity main, double lat, double lon) {
        // Projects with the map's current zoom and centre, so the test calls idle() after setting
        // them; the point is rounded to whole pixels, hence the tolerances below.
        Point p = map(main).getProjection().toPixels(new GeoPoint(lat, lon), null);
        tapMap(main, p.x, p.y);
    }

    @Test
    public void measureALengthAndAnAreaOnKnownPoints() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map(main).getController().setZoom(16d);
        map(main).getController().setCenter(new GeoPoint(36.061, 103.831));
        idle();
        main.findViewById(R.id.id_main_measure_line).performClick();
        // Clicking the line tool adds the MeasureOverlay that both tools reuse until the clear
        // button removes it.
        MeasureOverlay measure = overlays(main, MeasureOverlay.class).get(0);
        // 0.002 degrees of longitude at 36.06 N: about 180 m.
        tapAt(main, 36.06, 103.83);
        tapAt(main, 36.06, 103.832);
        List<String> line = labels(measure);
        // The first point is labelled 0 m and the next with the running length: 0.002 × 111320 m ×
        // cos 36.06° ≈ 180 m; 3 m absorbs the pixel rounding of both taps.
        assertEquals("0 m", line.get(0));
        assertEquals(180, Double.parseDouble(line.get(1).replace(" m", "")), 3);
        main.findViewById(R.id.id_main_measure_redo).performClick();
        // Redo drops the last point and its label, leaving the first.
        assertEquals(1, labels(measure).size());

        // The square 35.9-36.0 N by 104.0-104.1 E: 100.107 km² on the WGS84 ellipsoid.
        main.findViewById(R.id.id_main_measure_area).performClick();
        // Four corners tapped in order make the ring; the last label holds the area with its unit.
        tapAt(main, 35.9, 104.0);
        tapAt(main, 35.9, 104.1);
        tapAt(main, 36.0, 104.1);
        tapAt(main, 36.0, 104.0);
        List<String> area = labels(measure);
        String areaLabel = area.get(area.size() - 1);
        assertTrue(areaLabel, areaLabel.endsWith(" 平方千米"));
        // The tolerance is 0.1 percent, about 0.1 square kilometres.
        assertEquals(100.107, Double.parseDouble(areaLabel.replace(" 平方千米", "")), 100.107 * 0.001);

        // What is kept is drawn once, inside the three stored layers; an area of two points goes.
        main.findViewById(R.id.id_main_measure_line).performClick();
        main.findViewById(R.id.id_main_measure_area).performClick();
        tapAt(main, 35.9, 104.0);
        tapAt(main, 35.9, 104.1);
        main.findViewById(R.id.id_main_measure_line).performClick();
        // The count is of the overlay's stored layers, not of labels.
        OverlayManager children = ReflectionHelpers.getField(measure, "mOverlayManager");
        assertEquals(3, children.size());
        // Emptied halfway through a line, the overlay measures and keeps the next one.
        tapAt(main, 36.06, 103.83);
        // clear() runs straight on the overlay while a line has one point; the next tap must then
        // start a fresh line with a single label.
        measure.clear();
        tapAt(main, 36.06, 103.83);
        assertEquals(1, labels(measure).size());
        main.findViewById(R.id.id_main_measure_area).performClick();
        // The three stored layers survive clear() and a tool switch.
        assertEquals(3, children.size());

        // The clear button takes the overlay off the map and hides the measure toolbar; the next
        // line tool click makes a new overlay with only the first point's label.
        main.findViewById(R.id.id_main_measure_clear).performClick();
        assertTrue(overlays(main, MeasureOverlay.class).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.id_main_measuretools).getVisibility());
        main.findViewById(R.id.id_main_measure_line).performClick();
        assertNotSame(measure, overlays(main, MeasureOverlay.class).get(0));
        tapAt(main, 36.06, 103.83);
        assertEquals(1, labels(overlays(main, MeasureOverlay.class).get(0)).size());
    }

    @Test
    public void aRingTellsItsEdgesFromTheirExtensionsAndABufferHoldsItsPoints() {
        ArrayList<PointL> square = new ArrayList<>(Arrays.asList(new PointL(0, 0), new PointL(10, 0), new PointL(10, 10), new PointL(0, 10)));
        // pointInRing returns 1 inside, 2 on an edge and 0 outside; (20, 0) lies on the line
        // through the bottom edge but past its end, so it counts as outside.
        assertEquals(1, GisAlgorithmApI.pointInRing(5, 5, square));
        assertEquals(2, GisAlgorithmApI.pointInRing(5, 0, square));
        assertEquals(0, GisAlgorithmApI.pointInRing(20, 0, square));
        double[] circle = GisAlgorithmApI.getbufferPoint(103.8, 36.0, 100, 100);
        assertEquals(200, circle.length);
        assertEquals(36.0, circle[circle.length - 1], 0.001);
    }

    @Test
    public void searchPagesByOffsetAndThePickedPoiCentresTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_main_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.id_search_result);
        type(search, R.id.id_tmenu_input, "兰州");
        search.findViewById(R.id.id_tmenu_search).performClick();
        // The page label reads current/total; the keyword gives 12 results, 10 on page one and 2
        // on page two.
        waitFor(() -> "1/2".equals(text(search, R.id.id_search_page)));
        assertEquals(10, results.getAdapter().getItemCount());
        String firstOfPageOne = title(search, 0);

        search.findViewById(R.id.id_search_next).performClick();
        waitFor(() -> "2/2".equals(text(search, R.id.id_search_page)) && results.getAdapter().getItemCount() == 2);
        // idle() lets the RecyclerView bind the new rows before the title is read.
        idle();
        String firstOfPageTwo = title(search, 0);
        // A different first title shows the second request started from a later offset instead of
        // returning page one again.
        assertFalse(firstOfPageTwo.equals(firstOfPageOne));

        // A keyword with a reserved character is sent whole: it finds nothing, and says so.
        type(search, R.id.id_tmenu_input, "兰州&");
        search.findViewById(R.id.id_tmenu_search).performClick();
        // With no results the label reads 1/0 and the earlier rows are cleared.
        waitFor(() -> "1/0".equals(text(search, R.id.id_search_page)) && results.getAdapter().getItemCount() == 0);

        search.findViewById(R.id.id_search_gasstation).performClick();
        // The gas station shortcut runs its own search: 3 results on one page.
        waitFor(() -> "1/1".equals(text(search, R.id.id_search_page)) && results.getAdapter().getItemCount() == 3);
        rowView(results, 0, R.id.id_loc).performClick();
        assertTrue(search.isFinishing());
        // The extra is longitude, then latitude, joined by a comma.
        assertEquals("103.8612,36.0521", shadowOf(search).getResultIntent().getStringExtra("lonlat"));
        returnTo(main, search);

        // The centre moves in whole pixels: at zoom 8 one is about 0.0055 degrees.
        IGeoPoint centre = map(main).getMapCenter();
        // 0.01 is under two of those pixels; the marker is placed at the parsed coordinates
        // themselves, so it is checked to 1e-9.
        assertEquals(36.0521, centre.getLatitude(), 0.01);
        assertEquals(103.8612, centre.getLongitude(), 0.01);
        Marker place = overlays(main, Marker.class).get(0);
        assertEquals("中石化城关加油站", place.getTitle());
        assertEquals(36.0521, place.getPosition().getLatitude(), 1e-9);
        assertEquals(103.8612, place.getPosition().getLongitude(), 1e-9);
    }

    private static String title(SearchActivity search, int row) {
        return ((android.widget.TextView) rowView(search.findViewById(R.id.id_search_result), row, R.id.id_title)).getText().toString();
    }

    @Test
    public void aPickedPositionIsNamedAndCentresTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_main_selpos).performClick();
        MapSelectPosActivity pick = next(main, MapSelectPosActivity.class);
        MapView pickMap = pick.findViewById(R.id.id_selpos_mapview);
        // The tap is projected on the picker's own map and sent as one ACTION_UP straight to its
        // overlay manager, with no gesture detection in between.
        Point west = pickMap.getProjection().toPixels(new GeoPoint(36.068, 103.755), null);
        pickMap.getOverlayManager().onSingleTapConfirmed(android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_UP, west.x, west.y, 0), pickMap);
        // The name and address panel shows only once the picker has answered the tap, so the test
        // waits on its visibility.
        waitFor(() -> pick.findViewById(R.id.id_pos_layout).getVisibility() == View.VISIBLE);
        assertEquals("兰州西站", text(pick, R.id.id_item_name));
        assertEquals("甘肃省兰州市七里河区西津西路,兰州西站", text(pick, R.id.id_item_address));
        pick.findViewById(R.id.id_item_selpos).performClick();
        String[] lonlat = shadowOf(pick).getResultIntent().getStringExtra("lonlat").split(",");
        returnTo(main, pick);

        IGeoPoint centre = map(main).getMapCenter();
        // The main map centres on the returned point; the marker's longitude matches it exactly,
        // while its latitude is only held within 0.01 of the tapped 36.068.
        assertEquals(Double.parseDouble(lonlat[0]), centre.getLongitude(), 0.01);
        assertEquals(Double.parseDouble(lonlat[1]), centre.getLatitude(), 0.01);
        Marker place = overlays(main, Marker.class).get(0);
        assertEquals("兰州西站", place.getTitle());
        assertEquals(Double.parseDouble(lonlat[0]), place.getPosition().getLongitude(), 1e-9);
        assertEquals(36.068, place.getPosition().getLatitude(), 0.01);
    }
}

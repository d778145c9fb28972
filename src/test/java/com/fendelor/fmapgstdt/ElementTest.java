/*
 * Robolectric tests of element capture. Points, lines and areas are placed on the osmdroid map,
 * filled in on their forms and saved, and the tests then check the local database, the server's
 * element list and the category layers drawn on the main map. Online saves are marked upload "1"
 * and offline ones "0". Further tests cover photos, paging, edit and delete in the list of the
 * user's own elements, and the drawing of stored layers at startup.
 */
package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.dao.CaptureItem;
import com.fendelor.fmapgstdt.extlayer.TempDrawOverlay;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.WktUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElementTest extends StandIn {

    /** "点", then a tap in the middle of the map. */
    private static PntActivity startPoint(MainActivity main) {
        // The point tool waits for one map tap, and that tap opens the point form.
        main.findViewById(R.id.id_main_pnt).performClick();
        MapView map = main.findViewById(R.id.id_main_mapview);
        // Tapping the centre keeps the point inside the visible map whatever the map's size.
        tapMap(main, map.getWidth() / 2, map.getHeight() / 2);
        return next(main, PntActivity.class);
    }

    /** Name, status and area: what every element form asks for. */
    private static void fillCommon(Activity form, String name) {
        // choose(1) picks the second status, and confirm accepts the area picker's preselected
        // entry.
        type(form, R.id.id_item_name, name);
        form.findViewById(R.id.id_item_stacode_bt).performClick();
        choose(1);
        form.findViewById(R.id.id_item_pac_bt).performClick();
        confirm();
    }

    /** The layer of a category on the main map. */
    private static List<Overlay> layer(MainActivity main, String category) {
        // Each category is drawn as a FolderOverlay named by its category code, such as "PLACE" or
        // "ROALN".
        for (Overlay overlay : ((MapView) main.findViewById(R.id.id_main_mapview)).getOverlays()) {
            if (overlay instanceof FolderOverlay && category.equals(((FolderOverlay) overlay).getName())) {
                return ((FolderOverlay) overlay).getItems();
            }
        }
        // A missing layer fails the test with the category's name instead of an index error.
        throw new AssertionError("no layer " + category);
    }

    @Test
    public void aPlacePointOnlineGoesToTheServerAndTheLocalLayer() throws Exception {
        MainActivity main = openMainLoggedIn().get();
        PntActivity pnt = startPoint(main);
        // MainActivity passes KEY_LOGIN as true when a user is logged in, which lets the form save
        // online.
        assertTrue(pnt.getIntent().getBooleanExtra(PntActivity.KEY_LOGIN, false));
        // The form fills in the address on its own; this waits until that has happened before
        // going on.
        waitFor(() -> !text(pnt, R.id.id_item_address).isEmpty());
        fillCommon(pnt, "兰州中山桥");
        pnt.findViewById(R.id.id_item_TYPE2018_bt).performClick();
        confirm();
        // The add cell opens a dialog, and its camera button starts the capture through MediaUtil.
        addPhotoCell(pnt.findViewById(R.id.id_item_images)).performClick();
        takePhoto(pnt, ShadowDialog.getLatestDialog().findViewById(R.id.camera));
        assertEquals(2, ((RecyclerView) pnt.findViewById(R.id.id_item_images)).getAdapter().getItemCount());
        pnt.findViewById(R.id.id_bt_ok).performClick();
        waitFor(pnt::isFinishing);
        // The result names the category, so the main map knows which layer to reload.
        assertEquals("PLACE", shadowOf(pnt).getResultIntent().getStringExtra(PubDef.KEY_CATEGORY));

        CaptureItem saved = localDb().getItems("PLACE").get(0);
        // "1" marks an element already sent to the server; "110101" is the type accepted from the
        // type picker's preselected entry.
        assertEquals("1", saved.getUpload());
        assertEquals("110101", saved.getType());
        assertEquals("u-demo", saved.getUserId());
        returnTo(main, pnt);
        assertTrue(layer(main, "PLACE").get(0) instanceof Marker);
        // The server's list for this user and category must hold the id that was stored locally.
        assertTrue(post("/platformmaintenance/element/getElementList?userid=u-demo&category=PLACE&paginationStart=0&paginationCount=10", "")
                .contains(saved.getId()));
    }

    @Test
    public void aSubwayPointOfflineStaysLocalWithItsAlbumPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going offline after MainActivity is set up means the form cannot reach the server when
        // saving.
        setOnline(false);
        PntActivity pnt = startPoint(main);
        // The default given here is true, so getting false shows the extra was sent as false: no
        // user is logged in.
        assertEquals(Boolean.FALSE, pnt.getIntent().getBooleanExtra(PntActivity.KEY_LOGIN, true));
        // Picking the second class makes the form show the subway-point fields.
        pnt.findViewById(R.id.id_item_classid_bt).performClick();
        choose(1);
        assertEquals(View.VISIBLE, pnt.findViewById(R.id.id_subpt_layout).getVisibility());
        fillCommon(pnt, "东方红广场站");
        ((RadioGroup) pnt.findViewById(R.id.id_item_open)).check(R.id.id_item_open_yes);
        ((RadioGroup) pnt.findViewById(R.id.id_item_trans)).check(R.id.id_item_trans_no);

        // An empty file is enough to be the picked picture; only its path is used.
        File picture = new File(FileUtil.getAppPath(), "album.jpg");
        new FileOutputStream(picture).close();
        addPhotoCell(pnt.findViewById(R.id.id_item_images)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent album = shadowOf(pnt).getNextStartedActivity();
        // The album button starts MediaUtil's ACTION_PICK intent; the reply carries a file Uri,
        // which PathHelper returns unchanged as the path.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(pnt).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        pnt.findViewById(R.id.id_bt_ok).performClick();
        // Offline, the save finishes during the click, so the toast is checked without waiting.
        assertTrue(ShadowToast.showedToast("暂存本地数据库"));
        assertEquals("SUBPT", shadowOf(pnt).getResultIntent().getStringExtra(PubDef.KEY_CATEGORY));
        CaptureItem saved = localDb().getItems("SUBPT").get(0);
        assertEquals("0", saved.getUpload());
        // The radio buttons are stored as "1" for yes and "0" for no.
        assertEquals("1", saved.getOpen());
        assertEquals("0", saved.getTrans());
        // "450101" is the class id stored for the class picked above.
        assertEquals("450101", saved.getClasid());
    }

    @Test
    public void aSketchedLineBecomesARoadOnTheServerAndTheMap() throws Exception {
        MainActivity main = openMainLoggedIn().get();
        MapView map = main.findViewById(R.id.id_main_mapview);
        main.findViewById(R.id.id_main_lin).performClick();
        // Three taps at these pixel positions; redo then removes the last one, leaving two points.
        tapMap(main, 40, 60);
        tapMap(main, 120, 90);
        tapMap(main, 200, 200);
        main.findViewById(R.id.id_main_redo).performClick();
        TempDrawOverlay sketch = null;
        // The last TempDrawOverlay on the map is the sketch that is kept.
        for (Overlay overlay : map.getOverlays()) {
            sketch = overlay instanceof TempDrawOverlay ? (TempDrawOverlay) overlay : sketch;
        }
        main.findViewById(R.id.id_main_done).performClick();
        // Kept, the line is drawn once, in the stored layer; emptied, the sketch draws and keeps
        // the next one there.
        OverlayManager children = ReflectionHelpers.getField(sketch, "mOverlayManager");
        // The sketch is read through a private field, since no accessor exposes its children.
        assertEquals(2, children.size());
        sketch.clear();
        sketch.addpnt(map, new GeoPoint(36.06, 103.83));
        sketch.save();
        assertEquals(2, children.size());
        // The second child now holds only the single point added after clear.
        assertEquals(1, ((OverlayManager) ReflectionHelpers.getField(children.get(1), "mOverlayManager")).size());
        LinActivity lin = next(main, LinActivity.class);
        // The line form receives the sketch as WKT, which WktUtil turns back into a polyline.
        String wkt = lin.getIntent().getStringExtra(LinActivity.KEY_WKT_VALUE);
        Polyline sketched = WktUtil.getPolyline(wkt);
        List<GeoPoint> points = sketched.getActualPoints();
        assertEquals(2, points.size());
        // Each vertex must equal the map projection of its tap pixel, to within 1e-9 degrees.
        assertEquals(map.getProjection().fromPixels(40, 60).getLongitude(), points.get(0).getLongitude(), 1e-9);
        assertEquals(map.getProjection().fromPixels(120, 90).getLatitude(), points.get(1).getLatitude(), 1e-9);

        lin.findViewById(R.id.id_item_classid_bt).performClick();
        // The class picker has two levels; the first entry of each gives the expressway class and
        // shows the road fields.
        choose(0);
        choose(0);
        assertEquals("高速道路", text(lin, R.id.id_item_classid));
        assertEquals(View.VISIBLE, lin.findViewById(R.id.id_roaln_layout).getVisibility());
        fillCommon(lin, "G30连霍高速");
        type(lin, R.id.id_item_routenum, "G30");
        lin.findViewById(R.id.id_bt_ok).performClick();
        waitFor(lin::isFinishing);
        assertEquals("ROALN", shadowOf(lin).getResultIntent().getStringExtra(PubDef.KEY_CATEGORY));

        CaptureItem saved = localDb().getItems("ROALN").get(0);
        assertEquals("1", saved.getUpload());
        assertEquals("G30", saved.getRoutenum());
        // The WKT is stored exactly as it was handed to the form.
        assertEquals(wkt, saved.getWkt());
        returnTo(main, lin);
        // After returning, the ROALN layer draws the saved line as a Polyline.
        assertTrue(layer(main, "ROALN").get(0) instanceof Polyline);
    }

    @Test
    public void aLineCapturedOnlineSendsItsPhotosToTheServer() throws Exception {
        MainActivity main = openMainLoggedIn().get();
        main.findViewById(R.id.id_main_lin).performClick();
        tapMap(main, 40, 60);
        tapMap(main, 120, 90);
        main.findViewById(R.id.id_main_done).performClick();
        LinActivity lin = next(main, LinActivity.class);
        lin.findViewById(R.id.id_item_classid_bt).performClick();
        choose(0);
        choose(0);
        fillCommon(lin, "G30连霍高速");
        for (int i = 0; i < 2; i++) {
            // Each round adds a photo through the camera, giving two photos.
            takePhoto(lin, addPhotoCell(lin.findViewById(R.id.id_item_images)));
        }
        lin.findViewById(R.id.id_bt_ok).performClick();
        waitFor(lin::isFinishing);

        String list = post("/platformmaintenance/element/getElementList?userid=u-demo&category=ROALN&paginationStart=0&paginationCount=0", "");
        // The server keeps the photo paths as one comma-separated imgurl string.
        String[] photos = new JSONObject(list).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("imgurl").split(",");
        assertEquals(2, photos.length);
        for (String photo : photos) {
            // Each stored path is fetched from its "upload" part onward, with backslashes turned
            // into slashes, and must return content.
            assertFalse(post("/platformmaintenance/" + photo.substring(photo.indexOf("upload")).replace('\\', '/'), "").isEmpty());
        }
    }

    @Test
    public void aLineNeedsTwoPointsAndItsFormItsClass() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_main_lin).performClick();
        tapMap(main, 40, 60);
        main.findViewById(R.id.id_main_done).performClick();
        // Finishing with one point is refused by a toast, and no form opens.
        assertEquals("请在地图上至少点两个点", ShadowToast.getTextOfLatestToast());
        tapMap(main, 90, 60);
        main.findViewById(R.id.id_main_done).performClick();
        LinActivity lin = next(main, LinActivity.class);
        lin.findViewById(R.id.id_bt_ok).performClick();
        // The form checks the name before the area code, so each click reports only the first
        // failing field.
        assertEquals("名称输入有误!", ShadowToast.getTextOfLatestToast());
        type(lin, R.id.id_item_name, "渠");
        lin.findViewById(R.id.id_bt_ok).performClick();
        assertEquals("行政区编码输入有误!", ShadowToast.getTextOfLatestToast());
        lin.findViewById(R.id.id_item_classid_bt).performClick();
        // The fourth group and its fifth class give the canal class.
        choose(3);
        choose(4);
        assertEquals("地面干渠", text(lin, R.id.id_item_classid));
        // Every class the line and area forms offer has its class id.
        for (List<ArrayList<String>> groups : Arrays.asList(PubDef.getLinSubClassType(), PubDef.getRegSubClassType())) {
            for (ArrayList<String> names : groups) {
                for (String name : names) {
                    // The class name is the assertion message, so a class without an id is named
                    // in the failure.
                    assertNotEquals(name, "", PubDef.getClassID(name));
                }
            }
        }
    }

    @Test
    public void myElementsPageByTenViewEditAndDelete() throws Exception {
        openMainLoggedIn();
        // Twelve SUBPT elements go straight to the server, each with its own name and latitude.
        for (int i = 1; i <= 12; i++) {
            post("/platformmaintenance/element/saveElement", "{\"category\":\"SUBPT\",\"name\":\"站" + i
                    + "\",\"clasid\":\"450101\",\"stacode\":\"1\",\"pac\":\"620102001\",\"open\":\"1\",\"trans\":\"0\","
                    + "\"userid\":\"u-demo\",\"wkt\":\"POINT(103.8 36.0" + i + ")\"}");
        }
        ServiceMyCaptureActivity list = Robolectric.buildActivity(ServiceMyCaptureActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.id_scapture_rv);
        // The first page holds 10 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // A pull-up on the list, as the layout reports it.
        SmartRefreshLayout refresh = list.findViewById(R.id.id_scapture_srl);
        // The load-more listener is taken from a private field of the refresh layout and called
        // the way a pull-up would call it.
        OnLoadMoreListener pullUp = ReflectionHelpers.getField(refresh, "mLoadMoreListener");
        pullUp.onLoadMore(refresh);
        // The second pull adds the last 2 rows; the third finds none and reports the total.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        pullUp.onLoadMore(refresh);
        waitFor(() -> ShadowToast.showedToast("12 个实体已经全部加载"));
        // Every loaded row was also copied into the local database.
        assertEquals(12, localDb().getItems("SUBPT").size());

        // The more button opens the element read-only, with its OK button hidden.
        rowView(rv, 0, R.id.id_item_more).performClick();
        ElementActivity view = next(list, ElementActivity.class);
        assertEquals("站1", text(view, R.id.id_item_name));
        assertEquals(View.GONE, view.findViewById(R.id.id_bt_ok).getVisibility());

        rowView(rv, 0, R.id.id_item_edit).performClick();
        ElementActivity edit = next(list, ElementActivity.class);
        // The edit screen gets the row's element as a serialized extra, and its id is used to
        // check both stores.
        String id = ((CaptureItem) edit.getIntent().getSerializableExtra("KEY_CAPTUREITEM_VALUE")).getId();
        type(edit, R.id.id_item_name, "站1改");
        edit.findViewById(R.id.id_bt_ok).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("站1改", localDb().getItem("SUBPT", id).getName());
        // Asking for one element brings back the edited first row, so the new name reached the
        // server.
        assertTrue(post("/platformmaintenance/element/getElementList?userid=u-demo&category=SUBPT&paginationStart=0&paginationCount=1", "")
                .contains("站1改"));

        rowView(rv, 1, R.id.id_item_del).performClick();
        // Deleting the second row needs a confirm, and it removes the element from the list, the
        // local database and the server, leaving a total of 11.
        confirm();
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals(11, localDb().getItems("SUBPT").size());
        assertTrue(post("/platformmaintenance/element/getElementList?userid=u-demo&category=SUBPT&paginationStart=0&paginationCount=0", "")
                .contains("\"total\":11"));

        // Another class picked while the server can't be reached: no row of the old list stays.
        refuseConnections();
        // Counting toasts first lets the test wait for the new error toast instead of an older
        // one.
        int toasts = ShadowToast.shownToastCount();
        list.findViewById(R.id.id_item_classid).performClick();
        choose(0);
        choose(0);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // idle lets the list lay out again before its first row is checked.
        idle();
        // No holder at position 0 means the failed load emptied the list.
        assertNull(rv.findViewHolderForAdapterPosition(0));
    }

    /** My PLACE elements on the server, picked in the list's class picker, once loaded. */
    private static RecyclerView myPlaces(int rows) throws InterruptedException {
        // The two first entries of the class picker select PLACE.
        ServiceMyCaptureActivity list = Robolectric.buildActivity(ServiceMyCaptureActivity.class).setup().get();
        list.findViewById(R.id.id_item_classid).performClick();
        choose(0);
        choose(0);
        RecyclerView rv = list.findViewById(R.id.id_scapture_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        // idle makes the rows lay out so that callers can reach their views.
        idle();
        return rv;
    }

    private String[] placePhotos() throws Exception {
        String list = post("/platformmaintenance/element/getElementList?userid=u-demo&category=PLACE&paginationStart=0&paginationCount=0", "");
        // Reads the first PLACE element's photo paths as listed by the server.
        return new JSONObject(list).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("imgurl").split(",");
    }

    @Test
    public void aPlaceEditedAgainKeepsItsPhotosAndTakesTheNewAddress() throws Exception {
        openMainLoggedIn();
        // The element is created on the server with one photo path, and the reply's data is its
        // id.
        String id = new JSONObject(post("/platformmaintenance/element/saveElement", "{\"category\":\"PLACE\",\"name\":\"中山桥\","
                + "\"stacode\":\"1\",\"pac\":\"620102001\",\"address\":\"滨河路\",\"type2018\":\"110101\",\"userid\":\"u-demo\","
                + "\"imgurl\":\"upload\\\\bridge.jpg\",\"wkt\":\"POINT(103.8 36.06)\"}")).getString("data");
        RecyclerView rv = myPlaces(1);
        rowView(rv, 0, R.id.id_item_edit).performClick();
        ElementActivity edit = next((Activity) rv.getContext(), ElementActivity.class);
        type(edit, R.id.id_item_address, "滨河东路");
        // A new photo goes up, then the values fail; sent again they still name the old photo.
        sendWithANewPhotoAfterAFailedTry(edit);
        assertEquals("滨河东路", localDb().getItem("PLACE", id).getAddress());
        // Two photos: the original one and the one added during the edit.
        assertEquals(2, placePhotos().length);

        // An old photo deleted in the next edit is no longer named.
        rv = myPlaces(1);
        rowView(rv, 0, R.id.id_item_edit).performClick();
        ElementActivity again = next((Activity) rv.getContext(), ElementActivity.class);
        // A long click on the first photo, then confirm, removes it from the element.
        rowView(again.findViewById(R.id.id_item_images), 0, R.id.id_item_img).performLongClick();
        confirm();
        again.findViewById(R.id.id_bt_ok).performClick();
        waitFor(again::isFinishing);
        // After saving, the server lists only the photo that remains.
        assertEquals(1, placePhotos().length);
    }

    @Test
    public void theCapturedLayersAreDrawnFromTheLocalDatabase() throws Exception {
        // The element goes into the local database before MainActivity exists, so it is drawn when
        // the map starts.
        CaptureItem item = new CaptureItem();
        item.setId("RESPL-1");
        item.setName("RESPL");
        // The doubled spaces between coordinates must still parse.
        item.setWkt("POLYGON((103.8 36.0,  103.9 36.0,  103.9 36.1,  103.8 36.0))");
        assertTrue(localDb().addItem("RESPL", item));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ring's four points include the closing point that repeats the first.
        assertEquals(4, ((Polygon) layer(main, "RESPL").get(0)).getActualPoints().size());
    }
}

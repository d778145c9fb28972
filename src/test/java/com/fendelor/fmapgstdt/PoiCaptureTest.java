/*
 * Covers collecting POIs from the main map: the capture form online and offline, the marker layers
 * that show saved POIs, the server and local lists with their edit and delete, and the form's
 * validation and tag rules. Tests start from MainActivity, either logged in through
 * openMainLoggedIn or offline through setOnline(false), and fill the form through helpers that
 * click its pickers and take photos. Results are checked in the local database
 * (getServiceMarkerItems for server POIs, getMarkerItems for local ones), in the marker layers,
 * and on the server through post requests. GlobalStateUtil's update flag ties these together: an
 * online save or a delete sets it, and MainActivity's resume clears it while reloading its
 * markers.
 */
package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.dao.MarkerItem;
import com.fendelor.fmapgstdt.extlayer.OverlayItemLayer;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PoiCaptureTest extends StandIn {

    /**
     * Both event times are now; the event goes straight to a layer's tap or long-press handler,
     * with no gesture detector, so only its coordinates matter.
     */
    private static MotionEvent tapAt(Point p) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0);
    }

    /** "采集", then a tap in the middle of the map. */
    private static CaptureActivity startCapture(MainActivity main) {
        // In capture mode a map tap opens the form; next then returns the CaptureActivity that tap
        // started.
        main.findViewById(R.id.id_main_capture).performClick();
        MapView map = main.findViewById(R.id.id_main_mapview);
        tapMap(main, map.getWidth() / 2, map.getHeight() / 2);
        return next(main, CaptureActivity.class);
    }

    /** Fills what the form requires: name, address, type, area, status and one photo. */
    private static void fill(CaptureActivity capture, String name) throws Exception {
        type(capture, R.id.id_item_name, name);
        type(capture, R.id.id_item_address, "兰州市城关区滨河路");
        // Confirming a picker as it opens keeps its default choice: type 110101 and area
        // 620102001, which the server cache stores by the name 酒泉路街道.
        capture.findViewById(R.id.id_item_TYPE2018_bt).performClick();
        confirm();
        capture.findViewById(R.id.id_item_pac_bt).performClick();
        confirm();
        capture.findViewById(R.id.id_item_stacode_bt).performClick();
        // Choice 1 of the status list is stored as "1" locally and as 增加 in the server cache.
        choose(1);
        takePhoto(capture, addPhotoCell(capture.findViewById(R.id.id_item_images)));
    }

    private static CaptureActivity captureOnline(MainActivity main, String name) throws Exception {
        CaptureActivity capture = startCapture(main);
        // Online the form fills the address itself; waiting for it keeps that arrival from landing
        // after, and replacing, the address fill types.
        waitFor(() -> !text(capture, R.id.id_item_address).isEmpty());
        fill(capture, name);
        capture.findViewById(R.id.id_bt_ok).performClick();
        // The online save is asynchronous, so the form finishes only once the server has answered.
        waitFor(capture::isFinishing);
        return capture;
    }

    private static ArrayList<OverlayItemLayer> markerLayers(MainActivity main) {
        ArrayList<OverlayItemLayer> layers = new ArrayList<>();
        for (Overlay overlay : ((MapView) main.findViewById(R.id.id_main_mapview)).getOverlays()) {
            if (overlay instanceof OverlayItemLayer) {
                layers.add((OverlayItemLayer) overlay);
            }
        }
        return layers;
    }

    /** The marker layer that holds a POI, and where its marker is on the screen. */
    private static OverlayItemLayer layerWith(MainActivity main, Point where) {
        MapView map = main.findViewById(R.id.id_main_mapview);
        for (OverlayItemLayer layer : markerLayers(main)) {
            if (layer.size() > 0) {
                // The tap goes 5 pixels above the marker's point; the tests rely on the layer's
                // hit area covering that spot.
                map.getProjection().toPixels((GeoPoint) ((OverlayItem) layer.getItem(0)).getPoint(), where);
                where.y -= 5;
                return layer;
            }
        }
        // With no marker on any layer the calling test fails here.
        throw new AssertionError("no marker");
    }

    private static int markerCount(MainActivity main) {
        int count = 0;
        for (OverlayItemLayer layer : markerLayers(main)) {
            count += layer.size();
        }
        return count;
    }

    /** My server POIs, opened as the user page opens them, once they have loaded. */
    private static ServiceCaptureActivity openServerList(int rows) throws InterruptedException {
        // Built directly, as the user page would open it; the list loads asynchronously, so it
        // waits for the row count and then idles so rows are laid out before rowView reads them.
        ServiceCaptureActivity list = Robolectric.buildActivity(ServiceCaptureActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.id_scapture_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        idle();
        return list;
    }

    @Test
    public void captureOnlineSavesOnTheServerAndCachesTheMarker() throws Exception {
        // The controller is kept so the test can pause and resume the main activity to make it
        // reload markers.
        ActivityController<MainActivity> controller = openMainLoggedIn();
        MainActivity main = controller.get();
        // A quote and a backslash in a name reach the server as typed.
        captureOnline(main, "牛肉\"面\\馆");

        MarkerItem cached = localDb().getServiceMarkerItems().get(0);
        assertEquals("牛肉\"面\\馆", cached.getName());
        // The server cache keeps the type as its code but the area as a name and the status as its
        // text, unlike the local table, which keeps codes.
        assertEquals("110101", cached.getType2018());
        assertEquals("酒泉路街道", cached.getPac());
        assertEquals("增加", cached.getStacode());
        assertTrue(GlobalStateUtil.isUpdate());
        // Resume reloads the markers because the flag is set, and clears the flag.
        controller.pause().resume();
        assertEquals(1, markerCount(main));
        assertFalse(GlobalStateUtil.isUpdate());

        ServiceCaptureActivity list = openServerList(1);
        RecyclerView rv = list.findViewById(R.id.id_scapture_rv);
        // The name the server list reads back still holds the quote and backslash.
        assertEquals("牛肉\"面\\馆", ((TextView) rowView(rv, 0, R.id.id_item_name)).getText().toString());
    }

    @Test
    public void captureOfflineKeepsThePoiInTheLocalDatabaseAndOnTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setOnline(false);
        // A device whose language writes a decimal comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // Locale.setDefault is JVM-wide, so the finally block restores it for the tests that
        // follow.
        try {
            CaptureActivity capture = startCapture(main);
            fill(capture, "离线采集点");
            // A second photo on top of the one fill takes, so two paths are expected.
            takePhoto(capture, addPhotoCell(capture.findViewById(R.id.id_item_images)));
            capture.findViewById(R.id.id_bt_ok).performClick();
            assertTrue(ShadowToast.showedToast("暂存本地数据库"));
            assertTrue(capture.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            // Once the result reaches the main activity it adds the marker without needing a
            // resume.
            returnTo(main, capture);
        } finally {
            Locale.setDefault(locale);
        }

        MarkerItem saved = localDb().getMarkerItems().get(0);
        assertEquals("离线采集点", saved.getName());
        // Photo paths are stored as one comma-joined string.
        assertEquals(2, saved.getJpgpath().split(",").length);
        // The photos are kept in the POI's own folder.
        for (String photo : saved.getJpgpath().split(",")) {
            assertEquals(saved.getSid(), new File(photo).getParentFile().getName());
        }
        assertEquals(1, markerCount(main));
    }

    @Test
    public void threePhotosOnlineMakeOneRecordThatNamesThemAll() throws Exception {
        CaptureActivity capture = startCapture(openMainLoggedIn().get());
        waitFor(() -> !text(capture, R.id.id_item_address).isEmpty());
        fill(capture, "三张照片");
        // Two more photos on top of fill's one make three.
        for (int i = 0; i < 2; i++) {
            takePhoto(capture, addPhotoCell(capture.findViewById(R.id.id_item_images)));
        }
        // An upload answered by an error page is told, and the form stays for another try.
        String server = serveErrorPages();
        // serveErrorPages hands back the server address it replaced; setting the fmapgstdt.server
        // property to it afterwards points the app back at the working server.
        capture.findViewById(R.id.id_bt_ok).performClick();
        waitFor(() -> ShadowToast.showedToast("照片删除失败!"));
        // After the failed upload the form stays open with everything filled, so the second click
        // retries.
        assertFalse(capture.isFinishing());
        System.setProperty("fmapgstdt.server", server);
        capture.findViewById(R.id.id_bt_ok).performClick();
        waitFor(capture::isFinishing);
        idle();
        JSONObject places = new JSONObject(post("/platformmaintenance/gatheringPlace/getGatheringPlaceList?userid=u-demo&paginationStart=0&paginationCount=0", "")).getJSONObject("data");
        // Two tries still leave one record, and its imgurl lists all three photos comma-joined.
        assertEquals(1, places.getInt("total"));
        assertEquals(3, places.getJSONArray("list").getJSONObject(0).getString("imgurl").split(",").length);
    }

    @Test
    public void aMarkerTapShowsThePoiWithItsPhotos() throws Exception {
        ActivityController<MainActivity> controller = openMainLoggedIn();
        MainActivity main = controller.get();
        captureOnline(main, "带照片的点");
        // The marker appears on the map only after resume reloads the cached POIs.
        controller.pause().resume();
        MapView map = main.findViewById(R.id.id_main_mapview);
        Point where = new Point();
        OverlayItemLayer layer = layerWith(main, where);
        layer.onSingleTapConfirmed(tapAt(where), map);
        CaptureInfoActivity info = next(main, CaptureInfoActivity.class);
        assertEquals("带照片的点", text(info, R.id.id_item_name));
        // The info page shows the one photo the capture took.
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.id_item_images)).getAdapter().getItemCount());
    }

    @Test
    public void thePhotosOfAServerPoiLoadFromTheServer() throws Exception {
        captureOnline(openMainLoggedIn().get(), "带照片的点");
        ServiceCaptureActivity list = openServerList(1);
        // The more button of a server row opens the same info page the map marker does.
        rowView(list.findViewById(R.id.id_scapture_rv), 0, R.id.id_item_more).performClick();
        CaptureInfoActivity info = next(list, CaptureInfoActivity.class);
        ImageView photo = (ImageView) rowView(info.findViewById(R.id.id_item_images), 0, R.id.id_item_img);
        // The photo first shows the ic_loading placeholder; the wait ends once a bitmap decoded
        // from the server's image has replaced it.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_loading);
    }

    @Test
    public void editAServerPoiFromTheListChangesTheServerAndTheCache() throws Exception {
        MainActivity main = openMainLoggedIn().get();
        captureOnline(main, "旧名称");
        // The photo path is kept to check that the edit sends back the original photo only.
        String photo = localDb().getServiceMarkerItems().get(0).getJpgpath();
        ServiceCaptureActivity list = openServerList(1);
        RecyclerView rv = list.findViewById(R.id.id_scapture_rv);
        rowView(rv, 0, R.id.id_item_edit).performClick();
        EditCaptureActivity edit = next(list, EditCaptureActivity.class);
        // The edit form shows the area as its code, though the cache holds it as a name.
        assertEquals("620102001", text(edit, R.id.id_item_pac));
        type(edit, R.id.id_item_name, "新名称");
        // The first try fails; a photo taken and deleted again is not sent with the second.
        String server = refuseConnections();
        // The toast count is taken before the click so the wait ends on the failure's own toast.
        int toasts = ShadowToast.shownToastCount();
        edit.findViewById(R.id.id_bt_ok).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("fmapgstdt.server", server);
        RecyclerView photos = edit.findViewById(R.id.id_item_images);
        takePhoto(edit, addPhotoCell(photos));
        // Row 1 is the photo just taken; long-pressing it and confirming deletes it again before
        // the second send.
        rowView(photos, 1, R.id.id_item_img).performLongClick();
        confirm();
        edit.findViewById(R.id.id_bt_ok).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Meanwhile another client stored a POI whose longitude the list can't read: the list,
        // reloaded after the edit, still shows the rows it holds.
        post("/platformmaintenance/gatheringPlace/saveGatheringPlace", "{\"name\":\"无坐标\",\"lon\":\"\",\"lat\":\"\",\"userid\":\"u-demo\"}");
        // The edit's result makes the list reload from the server.
        returnTo(list, edit);
        waitFor(() -> "新名称".equals(((TextView) rowView(rv, 0, R.id.id_item_name)).getText().toString()));

        // Name and photo path are joined so one assertion shows both: the name changed and the
        // photo list is the original one.
        assertEquals("新名称|" + photo, localDb().getServiceMarkerItems().get(0).getName() + "|" + localDb().getServiceMarkerItems().get(0).getJpgpath());
        assertEquals("酒泉路街道", localDb().getServiceMarkerItems().get(0).getPac());
        // A fresh list settles on one row: the POI saved without coordinates does not appear.
        ServiceCaptureActivity again = openServerList(1);
        assertEquals("新名称", ((TextView) rowView(again.findViewById(R.id.id_scapture_rv), 0, R.id.id_item_name)).getText().toString());
    }

    @Test
    public void aMarkerLongPressEditsThePoiOnTheServer() throws Exception {
        ActivityController<MainActivity> controller = openMainLoggedIn();
        MainActivity main = controller.get();
        captureOnline(main, "长按前");
        controller.pause().resume();
        Point where = new Point();
        OverlayItemLayer layer = layerWith(main, where);
        // A long press, unlike a tap, opens the edit form of the POI instead of its info page.
        layer.onLongPress(tapAt(where), main.findViewById(R.id.id_main_mapview));
        EditCaptureExtActivity edit = next(main, EditCaptureExtActivity.class);
        type(edit, R.id.id_item_name, "长按后");
        // With a new photo: its upload goes through, the values fail; sent again, they name the
        // new photo and the one the POI had.
        sendWithANewPhotoAfterAFailedTry(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        ServiceCaptureActivity list = openServerList(1);
        assertEquals("长按后", ((TextView) rowView(list.findViewById(R.id.id_scapture_rv), 0, R.id.id_item_name)).getText().toString());
        JSONObject places = new JSONObject(post("/platformmaintenance/gatheringPlace/getGatheringPlaceList?userid=u-demo&paginationStart=0&paginationCount=0", "")).getJSONObject("data");
        // The record now names two photos: the one the POI had and the new one.
        assertEquals(2, places.getJSONArray("list").getJSONObject(0).getString("imgurl").split(",").length);
    }

    @Test
    public void deleteAServerPoiRemovesItThereAndLocally() throws Exception {
        MainActivity main = openMainLoggedIn().get();
        captureOnline(main, "要删除的点");
        ServiceCaptureActivity list = openServerList(1);
        RecyclerView rv = list.findViewById(R.id.id_scapture_rv);
        rowView(rv, 0, R.id.id_item_del).performClick();
        confirm();
        // Deleting on the server also removes the cached row and sets the update flag so the main
        // map drops the marker on resume.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(localDb().getServiceMarkerItems().isEmpty());
        assertTrue(GlobalStateUtil.isUpdate());

        ServiceCaptureActivity again = openServerList(0);
        // With no rows the list shows its tip layout instead.
        waitFor(() -> again.findViewById(R.id.id_scapture_tiplayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLocalListShowsEditsAndDeletesSavedPois() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setOnline(false);
        CaptureActivity capture = startCapture(main);
        fill(capture, "本地点");
        capture.findViewById(R.id.id_bt_ok).performClick();
        returnTo(main, capture);
        // The photo path is kept to check that the edit leaves it unchanged.
        String photos = localDb().getMarkerItems().get(0).getJpgpath();

        main.findViewById(R.id.id_main_local).performClick();
        RecyclerView local = main.findViewById(R.id.id_main_locallist);
        // The local button shows the local list on the main activity itself, not in a new
        // activity.
        assertEquals(View.VISIBLE, local.getVisibility());
        assertEquals(1, local.getAdapter().getItemCount());
        rowView(local, 0, R.id.id_item_more).performClick();
        // The more button passes the whole MarkerItem as the MARKERITEM extra.
        assertEquals("本地点", ((MarkerItem) next(main, CaptureInfoActivity.class).getIntent().getSerializableExtra("MARKERITEM")).getName());

        // Edited offline, the POI is saved again on the device, as one row.
        rowView(local, 0, R.id.tv_edit).performClick();
        EditCaptureExtActivity edit = next(main, EditCaptureExtActivity.class);
        assertEquals("620102001", text(edit, R.id.id_item_pac));
        // The local table keeps codes: the default area and status choice 1 from fill.
        assertEquals("1", text(edit, R.id.id_item_stacode));
        type(edit, R.id.id_item_name, "改过的点");
        // Picking 张掖路街道 changes the area code to 620102002.
        pick(edit, R.id.id_item_pac_bt, "兰州市", "城关区", "张掖路街道");
        edit.findViewById(R.id.id_item_stacode_bt).performClick();
        choose(2);
        edit.findViewById(R.id.id_bt_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        returnTo(main, edit);
        // Editing offline updates the saved row instead of adding a second one.
        assertEquals(1, localDb().getMarkerItems().size());
        MarkerItem saved = localDb().getMarkerItems().get(0);
        assertEquals("改过的点|620102002|2|" + photos, saved.getName() + "|" + saved.getPac() + "|" + saved.getStacode() + "|" + saved.getJpgpath());
        assertEquals("改过的点", ((TextView) rowView(local, 0, R.id.id_item_name)).getText().toString());
        assertEquals("620102002", ((TextView) rowView(local, 0, R.id.id_item_pac)).getText().toString());
        assertEquals("2", ((TextView) rowView(local, 0, R.id.id_item_stacode)).getText().toString());
        // The marker on the map takes the new name too, with no resume.
        assertEquals("改过的点", ((OverlayItem) layerWith(main, new Point()).getItem(0)).getTitle());

        rowView(local, 0, R.id.tv_delete).performClick();
        // Deleting from the local list clears the row, the database entry and the marker at once.
        assertEquals(0, local.getAdapter().getItemCount());
        assertTrue(localDb().getMarkerItems().isEmpty());
        assertEquals(0, markerCount(main));
    }

    @Test
    public void theFormRefusesWhatItsChecksRule() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setOnline(false);
        CaptureActivity capture = startCapture(main);
        View ok = capture.findViewById(R.id.id_bt_ok);
        // Each step adds one valid field and expects the error of the next field the form checks,
        // so the order is name, address, type, area, status, photo; the 129-character name of x
        // shows the name limit is below 129. The photo step has no message, as the form then
        // passes.
        String[][] steps = {
                {"", "名称输入有误!"},
                {"name:" + new String(new char[129]).replace('\0', 'x'), "名称输入有误!"},
                {"name:店", "地址输入有误!"},
                {"address:地址", "类型编码输入有误!"},
                {"type", "行政区编码输入有误!"},
                {"pac", "数据处理状态输入有误!"},
                {"stacode", "照片未采集!"},
                {"photo", null},
        };
        for (String[] step : steps) {
            if (step[0].startsWith("name:")) {
                type(capture, R.id.id_item_name, step[0].substring(5));
            } else if (step[0].startsWith("address:")) {
                type(capture, R.id.id_item_address, step[0].substring(8));
            } else if (step[0].equals("type")) {
                capture.findViewById(R.id.id_item_TYPE2018_bt).performClick();
                confirm();
            } else if (step[0].equals("pac")) {
                capture.findViewById(R.id.id_item_pac_bt).performClick();
                confirm();
            } else if (step[0].equals("stacode")) {
                capture.findViewById(R.id.id_item_stacode_bt).performClick();
                choose(0);
            } else if (step[0].equals("photo")) {
                takePhoto(capture, addPhotoCell(capture.findViewById(R.id.id_item_images)));
            }
            if (step[1] != null) {
                ok.performClick();
                // The step is the assertion message, so a failure names the step.
                assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
            }
        }
        // Each optional field is checked only when filled: a bad value gives its own error and is
        // then cleared, so the next bad value is the only one the form sees.
        String[][] optional = {
                {"zip", "12345", "邮政编码输入有误!"},
                {"email", "not-an-email", "电子邮箱输入有误!"},
                {"url", "www.example.com", "网址输入有误!"},
                {"fax", "8888888", "传真输入有误!，参照【区号-传真号码】"},
                {"tel", "12345", "电话号码输入有误！"},
        };
        int[] ids = {R.id.id_item_zipcode, R.id.id_item_email, R.id.id_item_url, R.id.id_item_fix, R.id.id_item_telephone};
        for (int i = 0; i < optional.length; i++) {
            type(capture, ids[i], optional[i][1]);
            ok.performClick();
            assertEquals(optional[i][0], optional[i][2], ShadowToast.getTextOfLatestToast());
            type(capture, ids[i], "");
        }
        type(capture, R.id.id_item_telephone, "0931-8888888");
        type(capture, R.id.id_item_url, "https://example.com/poi");
        // A valid telephone and url pass, and the offline save finishes the form.
        ok.performClick();
        assertTrue(capture.isFinishing());
    }

    @Test
    public void theTagFollowsTheTypeCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        setOnline(false);
        CaptureActivity capture = startCapture(main);
        View tagPicker = capture.findViewById(R.id.id_item_tag_bt);
        // type2018 picks: 住宿/宾馆酒店/星级酒店 (120101), then 交通/交通站点/公交车站 (190102) and 火车站 (190107)
        pick(capture, R.id.id_item_TYPE2018_bt, "住宿", "宾馆酒店", "星级酒店");
        assertEquals("120101", text(capture, R.id.id_item_TYPE2018));
        // A hotel type shows the tag picker, with four choices.
        assertEquals(View.VISIBLE, tagPicker.getVisibility());
        tagPicker.performClick();
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        choose(2);
        assertEquals("五星级", text(capture, R.id.id_item_tag));

        pick(capture, R.id.id_item_TYPE2018_bt, "交通", "交通站点", "公交车站");
        // For these transport types the picker is hidden and the tag follows the type code itself.
        assertEquals(View.GONE, tagPicker.getVisibility());
        assertEquals("190003", text(capture, R.id.id_item_tag));
        pick(capture, R.id.id_item_TYPE2018_bt, "交通", "交通站点", "火车站");
        assertEquals("190002", text(capture, R.id.id_item_tag));
    }

    /** Picks the three levels of a form's type or area picker by name. */
    private static void pick(Activity form, int button, String... names) {
        // idle() lets the dialog open before it is looked up, and after each level so the next
        // spinner has refreshed its items from the choice above. names needs at least three
        // entries; a name not found leaves that spinner as it was.
        form.findViewById(button).performClick();
        idle();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        for (int level = 0; level < 3; level++) {
            Spinner spinner = spinnerAt(dialog, level);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (names[level].equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i);
                }
            }
            idle();
        }
        confirm();
    }

    private static Spinner spinnerAt(View root, int index) {
        ArrayList<Spinner> found = new ArrayList<>();
        collect(root, found);
        // Spinners are found depth-first, so index 0 is the top level as long as the dialog lays
        // them out in level order.
        return found.get(index);
    }

    private static void collect(View view, ArrayList<Spinner> found) {
        // A Spinner is itself a ViewGroup, so it is tested first to keep the walk from descending
        // into its children.
        if (view instanceof Spinner) {
            found.add((Spinner) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}

package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.dao.MarkerDBDao;
import com.fendelor.fmapgstdt.utils.FileUtil;
import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.junit.After;
import org.junit.Before;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StandInServer;

/**
 * The base of the job tests: a fresh server stand-in in-process for each test, with the app pointed
 * at it, nobody logged in and the network up; and helpers for waiting on the main looper and going
 * between screens.
 */
abstract class StandIn {

    protected StandInServer server;

    @Before
    public void startStandIn() throws IOException {
        server = StandInServer.start(0, Paths.get("stubs", "server"));
        System.setProperty("fmapgstdt.server", "http://127.0.0.1:" + server.getPort());
        MainApplication.setUserItem(new UserItem());
        GlobalStateUtil.setUserId("");
        GlobalStateUtil.setName("");
        GlobalStateUtil.setUName("");
        GlobalStateUtil.setUpdate(false);
        // As on a device, the public folders (Pictures) sit in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider keeps the roots it found in a static cache; each test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopStandIn() {
        setOnline(true);
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Runs what is due on the main looper (a dialog's button click arrives there). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the main screen and logs in there as the stand-in's account. */
    static ActivityController<MainActivity> openMainLoggedIn() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.id_login_username, "demo@example.com");
        type(login, R.id.id_login_password, "demo123");
        login.findViewById(R.id.id_login_login).performClick();
        waitFor(login::isFinishing);
        returnTo(main, login);
        return controller;
    }

    /**
     * Takes a photo: taps the view that opens the camera, and the camera writes a small JPEG and
     * answers with an empty intent, as many camera apps do.
     */
    static void takePhoto(Activity form, View shutter) throws IOException {
        grantCamera();
        shutter.performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = form.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
    }

    static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The last cell of a photo strip: the one that adds a photo. */
    static View addPhotoCell(RecyclerView photos) {
        grantCamera();
        idle();
        return photos.findViewHolderForAdapterPosition(photos.getAdapter().getItemCount() - 1).itemView;
    }

    /** The app's local capture database. */
    static MarkerDBDao localDb() {
        return new MarkerDBDao(RuntimeEnvironment.getApplication(), FileUtil.getTaskDir() + "datas.db");
    }

    /** A view in a list's row, once the list has laid its rows out. */
    static View rowView(RecyclerView list, int position, int id) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A tap on the main map at a point of the view, handed to its overlays as the map does. */
    static void tapMap(MainActivity main, int x, int y) {
        MapView map = main.findViewById(R.id.id_main_mapview);
        long now = SystemClock.uptimeMillis();
        map.getOverlayManager().onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0), map);
    }

    /** Stores a record on the stand-in through its own API, as another device would. */
    String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Points the app at a path where the stand-in answers every request with a plain-text error
     * page; gives back the setting to restore.
     */
    static String serveErrorPages() {
        return System.setProperty("fmapgstdt.server", System.getProperty("fmapgstdt.server") + "/down");
    }

    /** Points the app at a port where nothing answers; gives back the setting to restore. */
    static String refuseConnections() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            return System.setProperty("fmapgstdt.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /**
     * Takes a photo on an edit form and presses OK: the photo goes up, the values can't reach the
     * server; then OK again, and waits for the form to close.
     */
    static void sendWithANewPhotoAfterAFailedTry(Activity form) throws Exception {
        takePhoto(form, addPhotoCell(form.findViewById(R.id.id_item_images)));
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.id_bt_ok).performClick();
        String server = refuseConnections();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("fmapgstdt.server", server);
        form.findViewById(R.id.id_bt_ok).performClick();
        waitFor(form::isFinishing);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Picks in the dialog of single choices shown last. */
    static void choose(int index) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        idle();
    }

    /** Confirms the picker or confirmation dialog shown last. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the activity that the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}

package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Test helpers: the server stand-in in-process, waiting on the main looper, and going between screens. */
final class StandIn {

    /** A fresh stand-in for each test, with the app pointed at it and nobody logged in. */
    static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(0, Paths.get("stubs", "server"));
        System.setProperty("fmapgstdt.server", "http://127.0.0.1:" + server.getPort());
        MainApplication.setUserItem(new UserItem());
        GlobalStateUtil.setUserId("");
        GlobalStateUtil.setName("");
        GlobalStateUtil.setUName("");
        GlobalStateUtil.setUpdate(false);
        return server;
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

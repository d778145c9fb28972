package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.fendelor.fmapgstdt.utils.GlobalStateUtil;
import com.fendelor.fmapgstdt.utils.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest extends StandIn {

    /** The main screen, logged in, with "我的" open. */
    private MainActivity openUserPage() throws Exception {
        MainActivity main = openMainLoggedIn().get();
        main.findViewById(R.id.id_main_user).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_main_fragment).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.id_main_maplayout).getVisibility());
        return main;
    }

    private String logInOnServer() throws Exception {
        // The password goes up as its MD5 from Md5Util. The answer is the server's JSON for the
        // account, so callers find a stored field by searching for its "key":"value" fragment.
        return post("/fmanager/nuserlogin/nUserLogin", "{\"account\":\"demo@example.com\",\"password\":\"" + Md5Util.md5("demo123") + "\"}");
    }

    @Test
    public void thePageShowsTheUserAndOpensItsScreens() throws Exception {
        MainActivity main = openUserPage();
        assertEquals("demo@example.com", text(main, R.id.id_user_name));
        assertEquals("演示用户", text(main, R.id.id_user_uname));
        main.findViewById(R.id.id_user_capture_layout).performClick();
        // next takes the activity the page started last and checks its class, so each click is
        // checked before the next one is made.
        next(main, ServiceCaptureActivity.class);
        main.findViewById(R.id.id_user_mycapture_layout).performClick();
        next(main, ServiceMyCaptureActivity.class);
        main.findViewById(R.id.id_user_about_layout).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        about.findViewById(R.id.id_toolbar_return).performClick();
        assertTrue(about.isFinishing());

        // The main screen's toolbar return leaves the page and reverses the visibility swap
        // checked in openUserPage.
        main.findViewById(R.id.id_toolbar_return).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_main_maplayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.id_main_fragment).getVisibility());
    }

    @Test
    public void aNewAvatarIsUploadedAndSavedOnTheServer() throws Exception {
        MainActivity main = openUserPage();
        main.findViewById(R.id.id_user_icon).performClick();
        // The avatar click opens a dialog, and its camera view is the shutter that takePhoto taps
        // before answering with a JPEG and RESULT_OK.
        takePhoto(main, ShadowDialog.getLatestDialog().findViewById(R.id.camera));
        waitFor(() -> ShadowToast.showedToast("头像更新成功！"));
        // The session's picUrl must now be a path under upload/, and the server's record must hold
        // the same value.
        String picUrl = MainApplication.getUserItem().picUrl;
        assertTrue(picUrl.startsWith("upload/"));
        assertTrue(logInOnServer().contains("\"picUrl\":\"" + picUrl + "\""));

        // Logged in anew, the page shows the avatar from the server.
        GlobalStateUtil.setUserId("");
        // The avatar is loaded after the page opens, so the test polls until the view holds a
        // bitmap.
        ImageView icon = openUserPage().findViewById(R.id.id_user_icon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aNewNameReachesThePageTheSessionAndTheServer() throws Exception {
        MainActivity main = openUserPage();
        main.findViewById(R.id.id_user_user_layout).performClick();
        // Keeps the intent that was started for a result. receiveResult below matches on this same
        // intent object to route the result to the page's result handler.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ChangeAccountActivity change = Robolectric.buildActivity(ChangeAccountActivity.class, started.intent).setup().get();
        type(change, R.id.id_login_registemail, "新名字");
        change.findViewById(R.id.id_login_regist).performClick();
        waitFor(change::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        // Runs the UI work posted by the result before the page is read.
        idle();

        assertEquals("新名字", text(main, R.id.id_user_uname));
        assertEquals("新名字", GlobalStateUtil.getUName());
        assertTrue(logInOnServer().contains("\"userName\":\"新名字\""));
    }

    @Test
    public void offlineAndFailedSavesAreRefused() throws Exception {
        MainActivity main = openUserPage();
        setOnline(false);
        // Only activities started after going offline count, so the null check below shows that
        // the offline click started nothing.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.id_user_capture_layout).performClick();
        assertEquals("暂未连接网络,请连接!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Built with no starting intent; offline, the rename is refused before any request.
        ChangeAccountActivity change = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
        type(change, R.id.id_login_registemail, "名字");
        change.findViewById(R.id.id_login_regist).performClick();
        assertEquals("离线状态，无法修改用户名!", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // With the network back, an id the server does not know makes the rename fail. The form
        // stays open, and its result stays RESULT_CANCELED, the value when no result was set.
        GlobalStateUtil.setUserId("nobody");
        change.findViewById(R.id.id_login_regist).performClick();
        waitFor(() -> ShadowToast.showedToast("用户名修改失败:用户不存在"));
        assertFalse(change.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
    }
}

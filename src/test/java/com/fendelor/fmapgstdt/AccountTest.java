package com.fendelor.fmapgstdt;

import static com.fendelor.fmapgstdt.StandIn.next;
import static com.fendelor.fmapgstdt.StandIn.returnTo;
import static com.fendelor.fmapgstdt.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;


import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity openLogin() {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.id_login_username, account);
        type(login, R.id.id_login_password, password);
        login.findViewById(R.id.id_login_login).performClick();
    }

    @Test
    public void logInSetsTheUserAndRemembersTheFields() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "demo@example.com", "demo123");
        waitFor(login::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("demo@example.com", MainApplication.getUserItem().account);
        assertEquals("u-demo", GlobalStateUtil.getUserId());
        assertEquals("演示用户", GlobalStateUtil.getUName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo@example.com", ((EditText) again.findViewById(R.id.id_login_username)).getText().toString());
        assertEquals("demo123", ((EditText) again.findViewById(R.id.id_login_password)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "demo@example.com", "wrong");
        waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
        assertFalse(login.isFinishing());
        assertEquals("", GlobalStateUtil.getUserId());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = openLogin();
        logIn(login, "", "demo123");
        assertEquals("用户名为空!", ShadowToast.getTextOfLatestToast());
        logIn(login, "demo@example.com", "");
        assertEquals("密码为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.id_login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        TextView unit = register.findViewById(R.id.id_login_registunit);
        waitFor(() -> {
            unit.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals("甘肃省兰州市城关区", unit.getText().toString());

        String email = "new.user@example.com";
        type(register, R.id.id_login_registemail, email);
        register.findViewById(R.id.id_login_registyzmget).performClick();
        waitFor(() -> server.getCode(email) != null);

        // The camera writes the avatar to the file it is given; the app then uploads it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        register.findViewById(R.id.id_user_icon).performClick();
        Intent camera = shadowOf(register).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = register.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(register).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        waitFor(() -> !register.mServiceUserIconPath.isEmpty());

        type(register, R.id.id_login_registyzm, server.getCode(email));
        type(register, R.id.id_login_registpassword, "secret1");
        register.findViewById(R.id.id_login_regist).performClick();
        waitFor(register::isFinishing);
        returnTo(login, register);

        login.findViewById(R.id.id_login_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(email, MainApplication.getUserItem().account);
        assertEquals("620102", MainApplication.getUserItem().orgId);
        assertNotEquals("", MainApplication.getUserItem().picUrl);
    }

    @Test
    public void registerWithAWrongCodeIsRefused() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.id_login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        waitFor(() -> {
            register.findViewById(R.id.id_user_departsel).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(register, R.id.id_login_registemail, "other@example.com");
        register.findViewById(R.id.id_login_registyzmget).performClick();
        waitFor(() -> server.getCode("other@example.com") != null);
        type(register, R.id.id_login_registyzm, "not-the-code");
        type(register, R.id.id_login_registpassword, "secret1");
        register.findViewById(R.id.id_login_regist).performClick();
        waitFor(() -> ShadowToast.showedToast("注册失败:验证码错误"));
    }

    @Test
    public void resetThePasswordByEmailCodeThenLogIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.id_bt_forgetpsw).performClick();
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, R.id.id_login_registemail, "demo@example.com");
        forget.findViewById(R.id.id_login_registyzmget).performClick();
        waitFor(() -> server.getCode("demo@example.com") != null);
        type(forget, R.id.id_login_registyzm, server.getCode("demo@example.com"));
        type(forget, R.id.id_login_registpassword, "fresh-pw");
        type(forget, R.id.id_login_registpassword1, "fresh-pw");
        forget.findViewById(R.id.id_login_regist).performClick();
        waitFor(forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码修改成功！"));
        returnTo(login, forget);

        login.findViewById(R.id.id_login_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("u-demo", GlobalStateUtil.getUserId());
    }
}

/*
 * Robolectric tests of the account screens: login, registration and password reset. Each test
 * begins at MainActivity or a fresh LoginActivity, types into fields and clicks buttons using
 * helpers from the base class. It then checks the user kept in GlobalStateUtil and
 * MainApplication, the toasts shown and whether each screen finished. Verification codes are read
 * back from the server object the base class provides.
 */
package com.fendelor.fmapgstdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.fendelor.fmapgstdt.utils.GlobalStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Waits with waitFor follow every action whose outcome depends on a server reply; checks made
 * straight after a click cover input that is refused before any request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandIn {

    /**
     * Returns the LoginActivity that MainActivity starts while it is being set up.
     */
    private LoginActivity openLogin() {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
    }

    /**
     * Fills both fields and clicks login but does not wait; callers wait for whatever result they
     * expect.
     */
    private static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.id_login_username, account);
        type(login, R.id.id_login_password, password);
        login.findViewById(R.id.id_login_login).performClick();
    }

    @Test
    public void logInSetsTheUserAndRemembersTheNameOnly() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "demo@example.com", "demo123");
        waitFor(login::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("demo@example.com", MainApplication.getUserItem().account);
        assertEquals("u-demo", GlobalStateUtil.getUserId());
        assertEquals("演示用户", GlobalStateUtil.getUName());

        // A new login screen shows the saved account but an empty password, so only the account is
        // remembered.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo@example.com", text(again, R.id.id_login_username));
        assertEquals("", text(again, R.id.id_login_password));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "demo@example.com", "wrong");
        // The failure arrives as the server's message in a toast, and the screen stays open.
        waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
        assertFalse(login.isFinishing());
        // The user id keeps its initial "", so a failed login sets no user.
        assertEquals("", GlobalStateUtil.getUserId());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = openLogin();
        // Both checks happen before any request is sent, so each toast is read at once: first the
        // empty account, then the empty password.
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
        // The click is repeated until a dialog appears, because the unit picker may not open on
        // the first clicks.
        waitFor(() -> {
            unit.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        confirm();
        // Confirming the picker's preselected entry fills in the unit's name.
        assertEquals("甘肃省兰州市城关区", unit.getText().toString());

        String email = "new.user@example.com";
        type(register, R.id.id_login_registemail, email);
        register.findViewById(R.id.id_login_registyzmget).performClick();
        // The code request is sent in the background; the test goes on only once the server holds
        // a code for this email.
        waitFor(() -> server.getCode(email) != null);

        // The camera writes the avatar to the file it is given; the app then uploads it.
        takePhoto(register, register.findViewById(R.id.id_user_icon));
        // The path field becomes non-empty only after the upload has returned.
        waitFor(() -> !register.mServiceUserIconPath.isEmpty());

        type(register, R.id.id_login_registyzm, server.getCode(email));
        type(register, R.id.id_login_registpassword, "secret1");
        register.findViewById(R.id.id_login_regist).performClick();
        waitFor(register::isFinishing);
        // returnTo hands the register screen's result back to the login screen.
        returnTo(login, register);

        // Nothing is typed here, so this login works only if the registration result filled in the
        // new account and password.
        login.findViewById(R.id.id_login_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(email, MainApplication.getUserItem().account);
        // The organisation id comes from the unit chosen above, and picUrl from the uploaded
        // avatar.
        assertEquals("620102", MainApplication.getUserItem().orgId);
        assertNotEquals("", MainApplication.getUserItem().picUrl);
    }

    @Test
    public void registerWithAWrongCodeIsRefused() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.id_login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Same retry as for the unit picker, this time on the department selector.
        waitFor(() -> {
            register.findViewById(R.id.id_user_departsel).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        confirm();
        type(register, R.id.id_login_registemail, "other@example.com");
        register.findViewById(R.id.id_login_registyzmget).performClick();
        waitFor(() -> server.getCode("other@example.com") != null);
        // Any text other than the issued code must be refused with the server's message, leaving
        // the screen open.
        type(register, R.id.id_login_registyzm, "not-the-code");
        type(register, R.id.id_login_registpassword, "secret1");
        register.findViewById(R.id.id_login_regist).performClick();
        waitFor(() -> ShadowToast.showedToast("注册失败:验证码错误"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetThePasswordByEmailCodeThenLogIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.id_bt_forgetpsw).performClick();
        ForgetActivity forget = next(login, ForgetActivity.class);
        type(forget, R.id.id_login_registemail, "demo@example.com");
        forget.findViewById(R.id.id_login_registyzmget).performClick();
        waitFor(() -> server.getCode("demo@example.com") != null);
        type(forget, R.id.id_login_registpassword, "fresh-pw");
        type(forget, R.id.id_login_registpassword1, "fresh-pw");
        // A wrong code is tried first, and then the right one on the same screen, so one form
        // covers both failure and success.
        type(forget, R.id.id_login_registyzm, "not-the-code");
        forget.findViewById(R.id.id_login_regist).performClick();
        waitFor(() -> ShadowToast.showedToast("密码修改失败:验证码错误"));
        assertFalse(forget.isFinishing());

        type(forget, R.id.id_login_registyzm, server.getCode("demo@example.com"));
        forget.findViewById(R.id.id_login_regist).performClick();
        waitFor(forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码修改成功！"));
        returnTo(login, forget);

        // Nothing is typed, so the login works only if returning from the reset screen left the
        // login screen holding the new password.
        login.findViewById(R.id.id_login_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("u-demo", GlobalStateUtil.getUserId());
    }
}

/*
 * Tests resetting a forgotten password, changing the login password and showing a typed password,
 * against a backend started for each test. A reset needs the phone, the code of the captcha the
 * screen loaded, an SMS code actually sent for that number, and a new password. Afterwards the new
 * password logs in on the login screen. Changing the password checks the confirmation on the
 * screen and the old password on the backend. On success it clears the stored session and opens
 * the login screen.
 */
package com.obsavia.myf2.login;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.usercenter.setting.ManagePwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.obsavia.myf2.Host.text;
import static com.obsavia.myf2.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Registered as an existing user by the tests that need one.
     */
    private static final String MOBILE = "13900000011";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The code of the one captcha the screen has loaded so far, once the screen shows it (its
     * cookie is taken with the image).
     */
    private String onlyImageCode(Activity screen) {
        // Waits for the image, by which time the screen's captcha request, and with it the cookie,
        // has completed.
        assertTrue(Host.waitFor(() -> ((ImageView) screen.findViewById(R.id.iv_imgcode)).getDrawable() != null, 5000));
        // Exactly one captcha on the backend means its code is the one bound to this screen's
        // cookie.
        assertEquals(1, server.state.imageCodes.size());
        return server.state.imageCodes.values().iterator().next();
    }

    @Test
    public void forgottenPasswordIsResetThenUsedToLogIn() {
        server.state.addUser(MOBILE, "old12345");
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        View submit = forget.findViewById(R.id.tv_do);

        type(forget, R.id.et_phone, MOBILE);
        type(forget, R.id.et_imgcode, onlyImageCode(forget));
        forget.findViewById(R.id.tv_smscode).performClick();
        assertTrue(Host.waitFor(() -> text(forget, R.id.tv_smscode).contains("秒)重新获取"), 5000));
        type(forget, R.id.et_pwd, "new12345");
        // Phone, image code and password are not enough; submit also needs the SMS code.
        assertFalse(submit.isEnabled());
        type(forget, R.id.et_smscode, server.state.lastSmsCode(MOBILE));
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(Host.waitFor(forget::isFinishing, 5000));
        assertEquals("重置密码成功！", Host.lastToast());

        // The reset screen starts the login screen next, and the test opens it from that intent.
        LoginActivity login = (LoginActivity) Host.open(Host.nextStarted());
        type(login, R.id.et_phone, MOBILE);
        assertTrue(Host.waitFor(() -> "登录".equals(text(login, R.id.tv_title)), 5000));
        type(login, R.id.et_pwd, "new12345");
        login.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(login::isFinishing, 5000));
        assertEquals(MOBILE, AppPreferences.getInstance().getUserId());
    }

    @Test
    public void resetNeedsTheSmsCodeSentForIt() {
        server.state.addUser(MOBILE, "old12345");
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.et_phone, MOBILE);
        type(forget, R.id.et_imgcode, onlyImageCode(forget));
        // An SMS code typed before any was sent is refused.
        type(forget, R.id.et_smscode, "123456");
        type(forget, R.id.et_pwd, "new12345");
        forget.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(() -> "请先获取短信验证码".equals(Host.lastToast()), 5000));

        forget.findViewById(R.id.tv_smscode).performClick();
        assertTrue(Host.waitFor(() -> "验证码发送成功".equals(Host.lastToast()), 5000));
        // Chooses a code that differs from the one sent: 111111 if the sent code happens to be
        // 000000, else 000000.
        type(forget, R.id.et_smscode, "000000".equals(server.state.lastSmsCode(MOBILE)) ? "111111" : "000000");
        forget.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(() -> "短信验证码错误或已过期".equals(Host.lastToast()), 5000));
        assertFalse(forget.isFinishing());
        // Neither refusal changed the stored password.
        assertEquals("old12345", server.state.user(MOBILE).password);
    }

    /** A shown password stays a text field, on the reset and the login screens. */
    @Test
    public void shownPasswordStaysATextField() {
        Activity[] screens = {Robolectric.buildActivity(ForgetPwdActivity.class).setup().get(),
                Robolectric.buildActivity(LoginActivity.class).setup().get()};
        for (Activity screen : screens) {
            ((CheckBox) screen.findViewById(R.id.iv_showpwd)).setChecked(true);
            // Checking the box switches the field to visible-password text, both flags together.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                    ((EditText) screen.findViewById(R.id.et_pwd)).getInputType());
        }
    }

    @Test
    public void loginPasswordIsChangedThenTheUserLogsInAgain() {
        // Signed in before the settings screen is built.
        Host.signIn(server, MOBILE, "old12345", true);
        Activity manage = Robolectric.buildActivity(ManagePwdActivity.class).setup().get();
        manage.findViewById(R.id.loginPassword).performClick();
        Activity modify = Host.follow(2000);
        assertTrue(modify instanceof ModifyLoginPwdActivity);
        View submit = modify.findViewById(R.id.tv_do);

        type(modify, R.id.et_prepwd, "bad12345");
        type(modify, R.id.et_newpwd, "new12345");
        // Submit stays off until the confirmation field is filled.
        assertFalse(submit.isEnabled());
        type(modify, R.id.et_newpwd2, "new12346");
        submit.performClick();
        // The mismatch is caught on the screen synchronously, so the toast is checked without
        // waiting.
        assertEquals("两次输入密码不一致，请重新输入", Host.lastToast());

        type(modify, R.id.et_newpwd2, "new12345");
        submit.performClick();
        // Matching new passwords reach the backend, which refuses the wrong old password.
        assertTrue(Host.waitFor(() -> "原密码错误".equals(Host.lastToast()), 5000));

        type(modify, R.id.et_prepwd, "old12345");
        submit.performClick();
        assertTrue(Host.waitFor(modify::isFinishing, 5000));
        assertEquals("修改成功", Host.lastToast());
        assertEquals("new12345", server.state.user(MOBILE).password);
        // After the change the token and the auth state are cleared and the login screen is
        // started, so the user must log in again.
        assertFalse(AppPreferences.getInstance().hasToken());
        assertNull(AppPreferences.getInstance().getAuthed());
        Intent next = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

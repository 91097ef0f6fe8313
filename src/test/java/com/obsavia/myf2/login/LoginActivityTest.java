/*
 * Tests the login screen's two modes against a backend started for each test. Typing a phone
 * number triggers a check that sets the title to login or register, and that mode decides which
 * fields must be filled before submit is enabled. A successful login or registration stores the
 * token and user id in AppPreferences, finishes the screen with RESULT_OK and starts
 * authentication next. The tests read the backend's state directly for captcha codes, sent SMS
 * codes and users.
 */
package com.obsavia.myf2.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.AuthActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.obsavia.myf2.Host.type;
import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity open() {
        // Builds the screen through create, start and resume.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the phone and waits for the mobile check to put the screen in the mode named by title. */
    private void phone(LoginActivity login, String mobile, String title) {
        type(login, R.id.et_phone, mobile);
        // Polled because the check answers asynchronously, and fails after 5 s.
        assertTrue(Host.waitFor(() -> title.equals(text(login, R.id.tv_title)), 5000));
    }

    @Test
    public void loginWithPasswordChecksTheMobileAndGoesOnToAuthentication() {
        server.state.addUser("13900000002", "abc12345");
        AppPreferences prefs = AppPreferences.getInstance();
        // Seeds a remembered-users list that already holds a duplicate entry, to see how login
        // appends to it.
        prefs.setUsers("13900000001,13900000001");
        LoginActivity login = open();

        phone(login, "13900000002", "登录");
        // A known number needs no image code row.
        assertEquals(View.GONE, login.findViewById(R.id.rl_imgcode).getVisibility());
        type(login, R.id.et_pwd, "abc99999");
        login.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(Host.lastToast()), 5000));
        // A wrong password leaves the screen open.
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "abc12345");
        login.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(login::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
        // The token stored on the device must map to this same user on the backend.
        assertEquals(server.state.user("13900000002"), server.state.userForToken(prefs.getToken()));
        assertEquals("13900000002", prefs.getUserId());
        // The new number is appended after the existing list, and the duplicates stay as they
        // were.
        assertEquals("13900000001,13900000001,13900000002", prefs.getUsers());
        assertEquals(AuthActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerWithCaptchaAndSmsCodeThenLogsIn() {
        String mobile = "13900000003";
        LoginActivity login = open();
        phone(login, mobile, "注册");
        // The captcha image must load before its code can be looked up.
        assertTrue(Host.waitFor(() -> ((ImageView) login.findViewById(R.id.iv_imgcode)).getDrawable() instanceof BitmapDrawable, 5000));
        login.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = Host.nextStarted();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("/showLoginProtocol", agreement.getStringExtra("url"));

        // The cookie's value after its first '=' is the key under which the backend stored this
        // captcha's code.
        type(login, R.id.et_imgcode, server.state.imageCodes.get(login.cookie.split("[=;]")[1]));
        login.findViewById(R.id.tv_smscode).performClick();
        // The send button turns into a countdown and stays disabled while it runs.
        assertTrue(Host.waitFor(() -> text(login, R.id.tv_smscode).contains("秒)重新获取"), 5000));
        assertFalse(login.findViewById(R.id.tv_smscode).isEnabled());

        type(login, R.id.et_pwd, "abc12345");
        type(login, R.id.et_smscode, server.state.lastSmsCode(mobile));
        login.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(login::isFinishing, 8000));
        // The backend stored the registered password.
        assertEquals("abc12345", server.state.user(mobile).password);
        assertEquals(mobile, AppPreferences.getInstance().getUserId());
        assertTrue(AppPreferences.getInstance().hasToken());
        assertEquals(AuthActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsCodeNeedsTheImageCodeOfTheCookieItCameWith() {
        LoginActivity login = open();
        phone(login, "13900000004", "注册");
        // Waits until the captcha's cookie has arrived.
        assertTrue(Host.waitFor(() -> login.cookie != null, 5000));

        login.findViewById(R.id.tv_smscode).performClick();
        // With no image code, the SMS request is refused on the screen at once, so the toast is
        // checked without waiting.
        assertEquals("请输入图形码", Host.lastToast());

        String firstCookie = login.cookie;
        type(login, R.id.et_imgcode, "x");
        login.findViewById(R.id.tv_smscode).performClick();
        assertTrue(Host.waitFor(() -> "图形码错误或已失效，请重新输入".equals(Host.lastToast()), 5000));
        // A wrong code makes the screen load a new captcha, which shows as a changed cookie. The
        // send button stays usable and no SMS was sent.
        assertTrue(Host.waitFor(() -> !firstCookie.equals(login.cookie), 5000));
        assertTrue(login.findViewById(R.id.tv_smscode).isEnabled());
        assertNull(server.state.lastSmsCode("13900000004"));
    }

    @Test
    public void submitIsEnabledOnlyWhenTheModeHasWhatItNeeds() {
        server.state.addUser("13900000005", "abc12345");
        LoginActivity login = open();
        View submit = login.findViewById(R.id.tv_do);

        // login mode: phone checked and a password
        phone(login, "13900000005", "登录");
        // The phone is checked, but no password has been typed yet.
        assertFalse(submit.isEnabled());
        type(login, R.id.et_pwd, "abc12345");
        assertTrue(submit.isEnabled());

        // a short number resets the screen
        type(login, R.id.et_phone, "1390000000");
        // Ten digits is too short, so the mode and title fall back to the combined login/register
        // state.
        assertFalse(submit.isEnabled());
        assertEquals("登录/注册", text(login, R.id.tv_title));

        // register mode also needs the SMS code
        phone(login, "13900000006", "注册");
        // Register mode still needs the SMS code even with the password already typed.
        assertFalse(submit.isEnabled());
        type(login, R.id.et_smscode, "123456");
        assertTrue(submit.isEnabled());

        // a refused check leaves submit disabled and shows why
        type(login, R.id.et_phone, "23900000006");
        // A number starting with 2 is refused by the check.
        assertTrue(Host.waitFor(() -> "请输入正确的手机号".equals(Host.lastToast()), 5000));
        type(login, R.id.et_pwd, "abc12346");
        // Changing the password afterwards does not enable submit again.
        assertFalse(submit.isEnabled());
    }
}

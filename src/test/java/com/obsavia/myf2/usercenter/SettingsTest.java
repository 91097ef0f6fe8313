/*
 * Drives the settings screens against a local backend: the version shown, the about page,
 * feedback, login and gesture password management, and logout. Screens are either built directly
 * with open or reached by clicking with follow, which checks the started class before opening it.
 * The backend's shared state is read to see the stored feedback and whether the logged-out token
 * is still known.
 */
package com.obsavia.myf2.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.login.ModifyLoginPwdActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.UserCenterHandlers;
import com.obsavia.myf2.usercenter.setting.AboutActivity;
import com.obsavia.myf2.usercenter.setting.FeedbackActivity;
import com.obsavia.myf2.usercenter.setting.ManageGestruePwdActivity;
import com.obsavia.myf2.usercenter.setting.ManagePwdActivity;
import com.obsavia.myf2.usercenter.setting.SettingActivity;
import com.obsavia.myf2.widget.gesturepassword.LockSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: version, feedback, password management and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(Class<? extends Activity> type) {
        // Builds the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Clicks the view and opens the activity it starts, which must be of the given type. */
    private static Activity follow(Activity from, int id, Class<? extends Activity> type) {
        // This throws a NullPointerException if the click started nothing, and fails the assertion
        // if it started a different screen.
        from.findViewById(id).performClick();
        Intent next = Host.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Host.open(next);
    }

    @Test
    public void settingsShowTheVersionTakeFeedbackAndManagePasswords() {
        Activity settings = open(SettingActivity.class);
        // When signed out, the logout button is hidden and the feedback row sends the user to
        // login first.
        assertEquals(View.GONE, settings.findViewById(R.id.tv_do).getVisibility());
        settings.findViewById(R.id.rl_feedback).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        Host.signIn(server, "13900000001", "abc12345", true);
        // A new instance is built after signing in, because the earlier one was set up while
        // signed out.
        settings = open(SettingActivity.class);
        assertEquals("v1.0", text(settings, R.id.tv_version));
        Activity about = follow(settings, R.id.rl_about, AboutActivity.class);
        assertEquals("v1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.rl_function).performClick();
        assertEquals("功能介绍", Host.nextStarted().getStringExtra("title"));

        Activity feedback = follow(settings, R.id.rl_feedback, FeedbackActivity.class);
        // Submit stays disabled while the suggestion is empty.
        assertFalse(feedback.findViewById(R.id.tv_do).isEnabled());
        ((EditText) feedback.findViewById(R.id.et_suggest)).setText("  还款提醒能否提前三天？ ");
        // Any text enables submit, including text with spaces around it.
        assertTrue(feedback.findViewById(R.id.tv_do).isEnabled());
        feedback.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(feedback::isFinishing, 5000));
        assertEquals("提交成功", Host.lastToast());
        // Reads the first feedback entry the backend keeps under UserCenterHandlers.FEEDBACK.
        @SuppressWarnings("unchecked")
        Map<String, Object> stored = ((List<Map<String, Object>>) server.state.shared.get(UserCenterHandlers.FEEDBACK)).get(0);
        // The backend stores the content without the leading and trailing spaces typed above,
        // together with the signed-in mobile.
        assertEquals("还款提醒能否提前三天？", stored.get("content"));
        assertEquals("13900000001", stored.get("mobile"));

        Activity passwords = follow(settings, R.id.rl_modifypwd, ManagePwdActivity.class);
        passwords.findViewById(R.id.loginPassword).performClick();
        assertEquals(ModifyLoginPwdActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        Activity gesture = follow(passwords, R.id.gestruePassword, ManageGestruePwdActivity.class);
        gesture.findViewById(R.id.switchBtn).performClick();
        Intent lockSet = Host.nextStarted();
        assertEquals(LockSetActivity.class.getName(), lockSet.getComponent().getClassName());
        // The lock screen returns RESULT_OK with no data. That alone turns gesture passwords on in
        // AppPreferences and shows a toast.
        shadowOf(gesture).receiveResult(lockSet, Activity.RESULT_OK, null);
        assertTrue(AppPreferences.getInstance().isGesture());
        assertEquals("开启手势密码", Host.lastToast());
    }

    @Test
    public void logoutEndsTheSessionAndClosesTheOtherScreens() {
        Host.signIn(server, "13900000001", "abc12345", true);
        String token = AppPreferences.getInstance().getToken();
        // Gesture is turned on first so the test can see logout clear it.
        AppPreferences.getInstance().setGesture(true);
        Activity main = open(MainActivity.class);
        Activity settings = open(SettingActivity.class);
        Activity feedback = open(FeedbackActivity.class);

        settings.findViewById(R.id.tv_do).performClick();
        // Logout asks for confirmation, and tv_yes accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals("退出成功", Host.lastToast());
        // Of the three open screens only feedback is finished. The main screen and settings stay
        // open, and settings hides its logout button.
        assertTrue(feedback.isFinishing());
        assertFalse(main.isFinishing());
        assertFalse(settings.isFinishing());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_do).getVisibility());
        // The token, the gesture flag and the user info are all cleared locally.
        assertFalse(AppPreferences.getInstance().hasToken());
        assertFalse(AppPreferences.getInstance().isGesture());
        assertNull(AppPreferences.getInstance().getUserInfo());
        // The backend forgets the token asynchronously, so this waits for it.
        assertTrue(Host.waitFor(() -> server.state.userForToken(token) == null, 5000));
    }
}

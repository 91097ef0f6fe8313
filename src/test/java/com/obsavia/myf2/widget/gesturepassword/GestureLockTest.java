package com.obsavia.myf2.widget.gesturepassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.usercenter.setting.ManageGestruePwdActivity;
import com.obsavia.myf2.usercenter.setting.ManagePwdActivity;
import com.obsavia.myf2.widget.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private static final String MOBILE = "13900000021";
    private static final String PASSWORD = "abc12345";

    private BackendServer server;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        Host.signIn(server, MOBILE, PASSWORD, true);
        prefs = AppPreferences.getInstance();
        // as the login leaves it
        prefs.setUsers(MOBILE + "," + MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void gestureOn(String pattern) {
        prefs.setString(MOBILE, pattern);
        prefs.setGesture(true);
    }

    /** Drags a finger over the dots (row * 3 + column) and lifts it. */
    static void draw(Activity activity, int... dots) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float size = Math.min(width, height) / 3;
        float left = view.getPaddingLeft() + (width - 3 * size) / 2;
        float top = view.getPaddingTop() + (height - 3 * size) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = left + (dots[i] % 3 + 0.5f) * size;
            float y = top + (dots[i] / 3 + 0.5f) * size;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + dots.length, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.settle(0);
    }

    /** Opens what the screen started for a result, checking its request code. */
    private static Activity follow(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Host.open(started.intent);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished, int requestCode) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void setFromTheSettingsIsDrawnTwiceAndSavedForTheUser() {
        Activity manage = Robolectric.buildActivity(ManageGestruePwdActivity.class).setup().get();
        SwitchButton switchButton = (SwitchButton) manage.findViewById(R.id.switchBtn);
        assertFalse(switchButton.isChecked());
        switchButton.performClick();
        Activity set = follow(manage, 8);
        assertEquals(View.GONE, set.findViewById(R.id.tv_skip).getVisibility());

        draw(set, 0, 1, 2, 5, 8);
        assertEquals("请再次绘制解锁图案", text(set, R.id.tv_lock_hint));
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        returnTo(manage, set, 8);

        assertEquals("01258", prefs.getString(MOBILE));
        assertTrue(prefs.isGesture());
        assertTrue(switchButton.isChecked());
        assertEquals("开启手势密码", Host.lastToast());
    }

    @Test
    public void setNeedsFourDotsAndTheSameDrawingTwiceAndMayBeSkipped() {
        Activity set = Host.open(LockSetActivity.createIntent(Robolectric.setupActivity(ManagePwdActivity.class)));
        draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(set, R.id.tv_lock_hint));
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);
        assertEquals("与上次绘制不一致，请重新绘制", text(set, R.id.tv_lock_hint));
        draw(set, 0, 1, 2, 4);
        assertEquals("请再次绘制解锁图案", text(set, R.id.tv_lock_hint));
        assertFalse(set.isFinishing());

        set.findViewById(R.id.tv_skip).performClick();
        assertTrue(set.isFinishing());
        assertFalse(prefs.isGesture());
        assertEquals("", prefs.getString(MOBILE));
    }

    @Test
    public void unlockIsAskedWhenTheAppComesBack() {
        gestureOn("01258");
        ActivityController<ManagePwdActivity> screen = Robolectric.buildActivity(ManagePwdActivity.class).setup();
        screen.pause().stop();
        screen.restart().start().resume();
        Activity lock = Host.open(Host.nextStarted());
        assertTrue(lock instanceof LockActivity);

        draw(lock, 0, 3, 6, 7);
        assertEquals("密码不正确还可以输入4次", text(lock, R.id.user_name));
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals(0, (int) prefs.getIntBySuffix(MOBILE));
        assertTrue(prefs.isGesture());
    }

    @Test
    public void closeAsksForThePattern() {
        gestureOn("01258");
        Activity manage = Robolectric.buildActivity(ManageGestruePwdActivity.class).setup().get();
        SwitchButton switchButton = (SwitchButton) manage.findViewById(R.id.switchBtn);
        assertTrue(switchButton.isChecked());
        switchButton.performClick();
        Activity lock = follow(manage, 9);
        draw(lock, 0, 1, 2, 5, 8);
        returnTo(manage, lock, 9);

        assertFalse(prefs.isGesture());
        assertFalse(switchButton.isChecked());
        assertEquals("关闭手势密码", Host.lastToast());
    }

    @Test
    public void changeAsksForTheOldPatternThenSetsANewOne() {
        gestureOn("01258");
        Activity manage = Robolectric.buildActivity(ManageGestruePwdActivity.class).setup().get();
        manage.findViewById(R.id.modify_GestruePassword).performClick();
        Activity lock = follow(manage, 10);
        draw(lock, 0, 1, 2, 5, 8);
        returnTo(manage, lock, 10);

        Activity set = follow(manage, 10);
        draw(set, 6, 7, 8, 5);
        draw(set, 6, 7, 8, 5);
        returnTo(manage, set, 10);
        assertEquals("6785", prefs.getString(MOBILE));
        assertTrue(prefs.isGesture());
    }

    @Test
    public void fiveWrongPatternsSendTheUserToLoginAndThenToANewPattern() {
        gestureOn("01258");
        Activity lock = Host.open(LockActivity.createIntent(Robolectric.setupActivity(ManagePwdActivity.class)));
        for (int i = 0; i < 5; i++) {
            draw(lock, 0, 3, 6, 7);
        }
        assertEquals("您已连续5次输错手势，手势解锁已关闭，请重新登录。", text(lock, R.id.user_name));
        draw(lock, 0, 1, 2, 5, 8);
        assertFalse(lock.isFinishing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView forgot = (TextView) dialog.findViewById(R.id.tv_yes);
        assertEquals("忘记密码", forgot.getText().toString());
        forgot.performClick();
        assertFalse(prefs.hasToken());
        assertFalse(prefs.isGesture());

        Activity login = follow(lock, 101);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_phone)).setText(MOBILE);
        assertTrue(Host.waitFor(() -> "登录".equals(text(login, R.id.tv_title)), 5000));
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.tv_do).performClick();
        assertTrue(Host.waitFor(login::isFinishing, 5000));
        returnTo(lock, login, 101);

        assertEquals(LockSetActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(0, (int) prefs.getIntBySuffix(MOBILE));
    }
}

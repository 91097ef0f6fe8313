/*
 * Covers the Me tab of the main screen for signed-in and signed-out users, the pay code page, and
 * signing an approved application. Each test starts a local backend, optionally signs in, and
 * builds the main activity with meTab. meTab switches to the third tab and discards any screens
 * the home tab started, so later checks see only what clicks start. AddInfoTest also uses
 * application to seed applications. It returns the very map stored on the backend's user, so tests
 * observe the backend's changes to it.
 */
package com.obsavia.myf2.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.homepage.check.billcheck.activity.ManageBankActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.CheckHandlers;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.usercenter.activity.ApplySignActivity;
import com.obsavia.myf2.usercenter.adjustdate.OrderListToChangeDateActivity;
import com.obsavia.myf2.usercenter.paycode.PayCodeActivity;
import com.obsavia.myf2.usercenter.setting.SettingActivity;
import com.obsavia.myf2.widget.dialog.CallDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Me tab, the pay code and signing an approved application. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
    }

    @After
    public void tearDown() {
        // Restored to 30 because one test sets it to 0, and the static value would otherwise carry
        // into later tests in the same run.
        CheckHandlers.reviewSeconds = 30;
        server.stop();
    }

    /** An application of 3000 over 6 terms with 10% down, in the given state. */
    static Map<String, Object> application(User user, String serialNo, String state) {
        // The numbers agree: 3000 × 0.0089 = 26.70 interest a month, plus 3000 / 6 = 500
        // principal, gives 526.70. The 300 down payment is 10% of 3000.
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("loanApplySerialNo", serialNo);
        app.put("applyState", state);
        app.put("applyTime", "2024-01-02 10:00:00");
        app.put("loanAmount", "3000.00");
        app.put("loanTerm", 6);
        app.put("monthlyRate", "0.0089");
        app.put("monthlyPayment", "526.70");
        app.put("downPaymentAmount", "300.00");
        app.put("downPaymentRatio", 10);
        // Inserted at index 0, so the newest application comes first.
        user.applications.add(0, app);
        return app;
    }

    private MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 2 of the tab container is the Me tab.
        main.tabContainer.getChildAt(2).performClick();
        Host.settle(100);
        // Each call takes the next started intent, so the loop ends once none is left.
        while (Host.nextStarted() != null) {
            // whatever the home tab started on its own
        }
        return main;
    }

    private String clickStarts(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = Host.nextStarted();
        // Null when the click started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheMaskedMobileAndOpensItsRows() {
        Host.signIn(server, "13900000001", "abc12345", true);
        MainActivity main = meTab();

        // The mobile is masked by keeping its first three and last four digits: 13900000001
        // becomes 139****0001.
        assertTrue(Host.waitFor(() -> "139****0001".equals(text(main, R.id.tv_phone)), 5000));
        assertEquals("张三", text(main, R.id.tv_name));
        assertEquals("13900000001", AppPreferences.getInstance().getUserInfo().mobile);
        // When signed in, the name row starts nothing.
        assertNull(clickStarts(main, R.id.tv_name));
        assertEquals(SettingActivity.class.getName(), clickStarts(main, R.id.rl_setting));
        assertEquals(OrderListToChangeDateActivity.class.getName(), clickStarts(main, R.id.rl_changedate));
        assertEquals(ManageBankActivity.class.getName(), clickStarts(main, R.id.rl_bankcards));

        main.findViewById(R.id.tv_server_tel).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call instanceof CallDialog);
        // Tapping the number in the call dialog starts a direct-call intent with a tel: URI.
        call.findViewById(R.id.tv_num).performClick();
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void loggedOutTheMeTabAsksToLogIn() {
        MainActivity main = meTab();
        // When signed out, the name row shows the login prompt, and both it and the pay code row
        // start the login screen.
        assertEquals("请登录", text(main, R.id.tv_name));
        assertEquals(LoginActivity.class.getName(), clickStarts(main, R.id.tv_name));
        assertEquals(LoginActivity.class.getName(), clickStarts(main, R.id.rl_paycode));
    }

    @Test
    public void payCodeShowsForASignedApplication() {
        User user = Host.signIn(server, "13900000001", "abc12345", true);
        MainActivity main = meTab();
        main.findViewById(R.id.rl_paycode).performClick();
        // With no application waiting for signing or payment, the pay code row only shows a toast.
        assertTrue(Host.waitFor(() -> "您暂无待签约或待付款的申请".equals(Host.lastToast()), 5000));

        // For an application in state "N" with a contract number, the pay code row opens
        // PayCodeActivity and passes the state as "type".
        Map<String, Object> app = application(user, "MYF2024010200000001", "N");
        app.put("contractNo", "HT2024010212345678");
        main.findViewById(R.id.rl_paycode).performClick();
        Activity payCode = Host.follow(5000);
        assertTrue(payCode instanceof PayCodeActivity);
        assertEquals("N", payCode.getIntent().getStringExtra("type"));

        // The backend assigns paymentSerialNo when the page asks for its code. The wait therefore
        // checks both that the serial exists and that the page shows it.
        assertTrue(Host.waitFor(() -> app.get("paymentSerialNo") != null
                && app.get("paymentSerialNo").equals(text(payCode, R.id.tv_paycode)), 5000));
        // The lowest down-payment ratio shown comes from the application's downPaymentRatio of 10.
        assertEquals("最低首付比例为10%", text(payCode, R.id.low_rate));
        assertTrue(((ImageView) payCode.findViewById(R.id.twoDimessionCode)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) payCode.findViewById(R.id.shapeCode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anApprovedApplicationIsSignedAndGoesOnToItsPayCode() {
        // Zeroed for this test only, and tearDown restores it.
        CheckHandlers.reviewSeconds = 0;
        User user = Host.signIn(server, "13900000001", "abc12345", true);
        Map<String, Object> app = application(user, "MYF2024010200000002", "U");
        MainActivity main = meTab();

        main.findViewById(R.id.rl_paycode).performClick();
        Activity sign = Host.follow(5000);
        assertTrue(sign instanceof ApplySignActivity);
        // application() sets no contractNo, so the one passed to the sign page must come from the
        // backend, which stored it on the same map.
        String contractNo = sign.getIntent().getStringExtra("contractNo");
        assertNotNull(contractNo);
        assertEquals(app.get("contractNo"), contractNo);
        assertTrue(Host.waitFor(() -> "526.70元".equals(text(sign, R.id.tv_signApply_money)), 5000));
        assertEquals("6期", text(sign, R.id.tv_signApply_periods));

        // Signing stays disabled until the agreement box is ticked.
        assertFalse(sign.findViewById(R.id.bt_sureSign).isEnabled());
        sign.findViewById(R.id.cb_agreeBargain).performClick();
        assertTrue(sign.findViewById(R.id.bt_sureSign).isEnabled());
        sign.findViewById(R.id.bt_sureSign).performClick();

        // The one-slot array lets the lambda hand back the intent it polled for, since lambdas can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null, 5000));
        assertEquals(PayCodeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("N", next[0].getStringExtra("type"));
        assertEquals(contractNo, next[0].getStringExtra("contractNo"));
        // Signing moves the application from "U" to "N" and records signTime, and the app then
        // goes on to the pay code for the same contract.
        assertEquals("N", app.get("applyState"));
        assertNotNull(app.get("signTime"));
        assertTrue(sign.isFinishing());
    }
}

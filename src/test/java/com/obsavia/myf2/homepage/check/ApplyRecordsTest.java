/*
 * Drives the application-record screens against a backend started for each test and a user signed
 * in for it. Each test seeds applications through CheckData, opens the records or detail activity,
 * and waits for rows that load after setup. It then acts through clicks and confirm dialogs.
 * Results are checked both on screen, through tab and CheckData.rows, and in the user's
 * application maps, so each UI action is matched against the server state it changed. Fragment 0
 * of the records screen is the valid tab and fragment 1 is the all tab.
 */
package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyDetailActivity;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyProgressAct;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyPrograssActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.FullInadvanceActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.PartInadvanceActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.CheckHandlers;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.usercenter.activity.ApplySignActivity;
import com.obsavia.myf2.usercenter.paycode.PayCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Apply records: the valid and all tabs of the check tab, an application's detail and its
 * cancellation.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyRecordsTest {
    /**
     * Both fields are replaced in setUp, so no test sees another test's applications or contracts.
     */
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        user = Host.signIn(server, "13800000001", "pass1234", true);
    }

    @After
    public void tearDown() {
        // reviewSeconds is static on CheckHandlers and the approval test sets it to 0, so it is
        // put back to 30 here or the 0 would carry into later tests in the same process.
        CheckHandlers.reviewSeconds = 30;
        server.stop();
    }

    /** The rows the records tab at position shows. */
    private static List<String> tab(Activity records, int position) {
        // Fragments are read by index from the support manager. The list is looked up again on
        // every call because its rows arrive after the activity is set up.
        Fragment page = ((FragmentActivity) records).getSupportFragmentManager().getFragments().get(position);
        return CheckData.rows((ViewGroup) page.getView().findViewById(R.id.apply_list));
    }

    private static Activity openDetail(String serialNo) {
        // The detail screen is addressed only by the loanApplySerialNo extra, which must match a
        // serial seeded through CheckData.application.
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), ApplyDetailActivity.class).putExtra("loanApplySerialNo", serialNo));
    }

    @Test
    public void applicationShowsInBothTabsAndIsCancelled() throws Exception {
        // One application in state U shows as one row in both tabs, ending with 3000.00, 6 terms
        // and its status.
        CheckData.application(user, "MYF100", "U");
        Activity main = CheckData.mainTab(1);
        main.findViewById(R.id.apply_relative).performClick();
        Activity records = Host.follow(10000);
        assertTrue(records instanceof ApplyProgressAct);
        // Both tabs load independently, so both counts are checked in one polled condition.
        assertTrue(Host.waitFor(() -> tab(records, 0).size() == 1 && tab(records, 1).size() == 1, 10000));
        assertTrue(tab(records, 0).get(0).endsWith("|申请详情 >|3000.00|6期|核批中|"));

        Fragment valid = ((FragmentActivity) records).getSupportFragmentManager().getFragments().get(0);
        ViewGroup list = (ViewGroup) valid.getView().findViewById(R.id.apply_list);
        // The click goes to the detail link inside the application's row, which sits at child
        // index 1 of the list.
        list.getChildAt(1).findViewById(R.id.detail).performClick();
        Activity detail = Host.follow(10000);
        assertTrue(detail instanceof ApplyDetailActivity);
        // The button text becomes 撤销申请 only once the detail has loaded, so this wait also gates
        // the amount checks. 530.00 a term matches the 500.00 principal plus 30.00 service charge
        // seen in the bill tests.
        assertTrue(Host.waitFor(() -> "撤销申请".equals(text(detail, R.id.tryfigure)), 10000));
        assertEquals("530.00元", text(detail, R.id.tv_monthlyPay));
        assertEquals("6期", text(detail, R.id.tv_totalTerm));
        detail.findViewById(R.id.tryfigure).performClick();
        // The confirm dialog's yes sends the cancellation, and the detail screen finishes with a
        // success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(Host.waitFor(detail::isFinishing, 10000));
        assertEquals("撤销成功", Host.lastToast());

        // A freshly built records screen reloads from the server: the cancelled application leaves
        // the valid tab and stays in the all tab as 未通过.
        Activity again = Robolectric.buildActivity(ApplyProgressAct.class).setup().get();
        assertTrue(Host.waitFor(() -> tab(again, 1).size() == 1, 10000));
        assertEquals(0, tab(again, 0).size());
        assertTrue(tab(again, 1).get(0).endsWith("|未通过|"));
    }

    @Test
    public void anApprovedApplicationIsSignedFromItsRowAndPaidAtTheTill() throws Exception {
        // With reviewSeconds at 0, the seeded application reaches the 去付款 row state within the
        // wait below.
        CheckHandlers.reviewSeconds = 0;
        Map<String, Object> app = CheckData.application(user, "MYF140", "U");
        Activity records = Robolectric.buildActivity(ApplyProgressAct.class).setup().get();
        assertTrue(Host.waitFor(() -> tab(records, 0).size() == 1 && tab(records, 0).get(0).endsWith("|去付款|"), 10000));
        Fragment valid = ((FragmentActivity) records).getSupportFragmentManager().getFragments().get(0);
        ((ViewGroup) valid.getView().findViewById(R.id.apply_list)).getChildAt(1).findViewById(R.id.go_pay).performClick();
        // Signing needs the agreement box ticked before bt_sureSign.
        Activity sign = Host.follow(10000);
        assertTrue(sign instanceof ApplySignActivity);
        sign.findViewById(R.id.cb_agreeBargain).performClick();
        sign.findViewById(R.id.bt_sureSign).performClick();
        Activity payCode = Host.follow(10000);
        assertTrue(payCode instanceof PayCodeActivity);
        // The shown pay code must equal the paymentSerialNo the backend writes into the
        // application map, so both are polled until they agree.
        assertTrue(Host.waitFor(() -> app.get("paymentSerialNo") != null && app.get("paymentSerialNo").equals(text(payCode, R.id.tv_paycode)), 10000));
        assertTrue(((ImageView) payCode.findViewById(R.id.twoDimessionCode)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) payCode.findViewById(R.id.shapeCode)).getDrawable() instanceof BitmapDrawable);

        // Posting the till's down payment with that serial moves the application to E and gives
        // the user a contract with the application's contractNo.
        assertEquals(200, CheckData.post(server, "/pos/downPayment", "paymentSerialNo=" + app.get("paymentSerialNo")));
        assertEquals("E", app.get("applyState"));
        assertEquals(app.get("contractNo"), user.contracts.get(0).get("contractNo"));
    }

    /**
     * The tall screen qualifier lets the list lay out all seven rows, because a ListView only
     * creates child views for rows that fit.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void eachStateShowsItsActionAndOnlyLiveOnesAreValid() throws Exception {
        // Seven applications with serials MYF11 plus the state letter, seeded in this order.
        for (String state : new String[]{"S", "J", "R", "E", "B", "N", "A"}) {
            CheckData.application(user, "MYF11" + state, state);
        }
        Activity records = Robolectric.buildActivity(ApplyProgressAct.class).setup().get();
        assertTrue(Host.waitFor(() -> tab(records, 0).size() == 4 && tab(records, 1).size() == 7, 10000));
        StringBuilder all = new StringBuilder();
        for (String row : tab(records, 1)) {
            // The first cell and the shared amount and term cells are dropped, so each line keeps
            // only the detail link, if any, and the action or status.
            all.append(row.substring(row.indexOf('|') + 1).replace("3000.00|6期|", "")).append('\n');
        }
        // Rows follow the seeding order S, J, R, E, B, N, A. Only the B and N rows lack the detail
        // link.
        assertEquals("申请详情 >|去付款|\n申请详情 >|去付款|\n申请详情 >|补资料|\n申请详情 >|已生效|\n未通过|\n已失效|\n申请详情 >|已结清|\n",
                all.toString());
    }

    @Test
    public void refusedCancellationShowsWhyAndLeaves() throws Exception {
        CheckData.application(user, "MYF120", "U");
        Activity detail = openDetail("MYF120");
        assertTrue(Host.waitFor(() -> "撤销申请".equals(text(detail, R.id.tryfigure)), 10000));
        // The state is changed in the server data after the detail has loaded, so the screen still
        // offers cancellation while the backend now refuses it.
        user.applications.get(0).put("applyState", "R");
        detail.findViewById(R.id.tryfigure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(Host.waitFor(detail::isFinishing, 10000));
        assertEquals("该申请当前不可撤销", Host.lastToast());
        // The refused request leaves the server state as it was.
        assertEquals("R", user.applications.get(0).get("applyState"));
    }

    @Test
    public void screensNothingStartsWorkWhenOpened() throws Exception {
        CheckData.application(user, "MYF130", "U");
        // ApplyPrograssActivity lists the same seeded application in its first tab.
        Activity records = Robolectric.buildActivity(ApplyPrograssActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> tab(records, 0).size() == 1, 10000));
        assertTrue(tab(records, 0).get(0).endsWith("|核批中|"));
        // Both activities are built with no extras and must still not finish on their own.
        for (Class<? extends Activity> type : Arrays.asList(FullInadvanceActivity.class, PartInadvanceActivity.class)) {
            assertFalse(Robolectric.buildActivity(type).setup().get().isFinishing());
        }
    }
}

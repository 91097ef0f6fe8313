package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillListActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillRefundActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundSuccessActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        user = Host.signIn(server, "13800000002", "pass1234", true);
        CheckData.card(user, "6222021234567890", "01020000", "中国工商银行", "13900000002", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the plan's first page. */
    private static List<String> plan(Activity bills) {
        ViewPager pager = (ViewPager) bills.findViewById(R.id.viewpager);
        return pager.getChildCount() == 0 ? java.util.Collections.<String>emptyList() : CheckData.rows((ViewGroup) pager.getChildAt(0));
    }

    @Test
    public void overdueTermIsRepaidFromThePlan() throws Exception {
        CheckData.contract(server, user, "MYF200");
        CheckData.firstTermDueDaysAgo(user, 3);
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_index", 1)).setup().get();
        main.findViewById(R.id.bill_relative).performClick();
        ActivityController<BillRefundActivity> list = Robolectric.buildActivity(BillRefundActivity.class, Host.nextStarted()).setup();
        ListView contracts = (ListView) list.get().findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> CheckData.rows(contracts).size() > 0 && !"0.00".equals(text(list.get(), R.id.have_refunded)), 5000));
        System.out.println(Host.texts(list.get()));
        contracts.performItemClick(contracts.getChildAt(1), 1, 1);
        Activity bills = Host.follow(5000);
        assertTrue(bills instanceof BillListActivity);
        assertTrue(Host.waitFor(() -> plan(bills).size() == 6, 5000));
        System.out.println(Host.texts(bills));
        System.out.println(plan(bills));
        bills.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(5000);
        assertTrue(refund instanceof RefundActivity);
        assertTrue(Host.waitFor(() -> text(refund, R.id.bank_text).length() > 0, 5000));
        System.out.println(Host.texts(refund));
        refund.findViewById(R.id.tv_getcode).performClick();
        assertTrue(Host.waitFor(() -> server.state.lastSmsCode("13900000002") != null, 5000));
        ((EditText) refund.findViewById(R.id.smscode)).setText(server.state.lastSmsCode("13900000002"));
        refund.findViewById(R.id.ensure).performClick();
        Activity success = Host.follow(5000);
        assertTrue(success instanceof RefundSuccessActivity);
        success.findViewById(R.id.ok).performClick();
        list.pause().stop().restart().start().resume();
        Host.settle(1500);
        System.out.println(Host.texts(list.get()));
    }

    @Test
    public void explorePart() throws Exception {
        String contractNo = CheckData.contract(server, user, "MYF201");
        Activity bills = Host.open(new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class).putExtra("contractNo", contractNo));
        assertTrue(Host.waitFor(() -> plan(bills).size() == 6, 5000));
        System.out.println(Host.texts(bills));
        bills.findViewById(R.id.inadvancerefund).performClick();
        Activity dialog = Host.follow(5000);
        Host.settle(1000);
        System.out.println(Host.texts(dialog));
        android.widget.SeekBar bar = (android.widget.SeekBar) dialog.findViewById(R.id.seek_bar);
        bar.setProgress(50);
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Host.settle(1000);
        System.out.println(Host.texts(dialog));
        dialog.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(5000);
        Host.settle(1000);
        System.out.println(Host.texts(refund));
        refund.findViewById(R.id.tv_getcode).performClick();
        assertTrue(Host.waitFor(() -> server.state.lastSmsCode("13900000002") != null, 5000));
        ((EditText) refund.findViewById(R.id.smscode)).setText(server.state.lastSmsCode("13900000002"));
        refund.findViewById(R.id.ensure).performClick();
        Activity success = Host.follow(5000);
        System.out.println(success + " " + Host.lastToast());
        Activity bills2 = Host.open(new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class).putExtra("contractNo", contractNo));
        assertTrue(Host.waitFor(() -> plan(bills2).size() == 6, 5000));
        System.out.println(Host.texts(bills2));
    }
}

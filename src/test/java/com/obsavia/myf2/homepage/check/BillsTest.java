/*
 * Covers the contract list, the repayment plan, the term detail and the repayment flows against a
 * backend started for each test, with a default card whose reserved mobile receives the SMS codes.
 * Contracts are seeded through CheckData, and screens are opened from the main tab or directly by
 * contract number. Each repayment ends in confirmWithCode, which requests, reads and submits the
 * code and returns the success screen. Amounts are checked against a 3000.00 loan in six terms of
 * 500.00 principal plus 30.00 service charge. After a repayment the plan is opened again to read
 * the server's new state. The last tests drive the plan adapters and looping pagers directly,
 * without the backend.
 */
package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.ListDataAdapter;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyDetailActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.AllBillListActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.AllRefundDetaiActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillListActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillRefundActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundDetaiActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundDialogActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.RefundSuccessActivity;
import com.obsavia.myf2.homepage.check.billcheck.adapter.AllBannerPagerAdapter;
import com.obsavia.myf2.homepage.check.billcheck.adapter.BannerPagerAdapter;
import com.obsavia.myf2.homepage.check.billcheck.adapter.RefundDetailAdapter;
import com.obsavia.myf2.homepage.check.billcheck.adapter.RefundListAdapter2;
import com.obsavia.myf2.homepage.check.billcheck.bean.ContactDetailBean;
import com.obsavia.myf2.homepage.check.billcheck.view.MyAllCBLoopViewPager;
import com.obsavia.myf2.homepage.check.billcheck.view.MyCBLoopViewPager;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.widget.convenionsbanner.holder.Holder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obsavia.myf2.homepage.check.CheckData.drag;
import static com.obsavia.myf2.homepage.check.CheckData.openPlan;
import static com.obsavia.myf2.homepage.check.CheckData.plan;
import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Bills and repayments: the contracts of the check tab, a contract's plan, and repaying from it
 * with the card's SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Shared by the card bound in setUp and confirmWithCode, which reads the SMS codes sent to
     * this mobile.
     */
    static final String CARD_MOBILE = "13900000002";
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        user = Host.signIn(server, "13800000002", "pass1234", true);
        CheckData.card(user, "6222021234567890", "01020000", "中国工商银行", CARD_MOBILE, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** On the repay screen: the card's SMS code asked for, typed and confirmed. */
    private Activity confirmWithCode(Activity refund) {
        // bank_text fills once the card has loaded; only then is a code requested. The code is
        // read from the server state, not typed as a fixed value.
        assertTrue(Host.waitFor(() -> text(refund, R.id.bank_text).length() > 0, 10000));
        refund.findViewById(R.id.tv_getcode).performClick();
        assertTrue(Host.waitFor(() -> server.state.lastSmsCode(CARD_MOBILE) != null, 10000));
        ((EditText) refund.findViewById(R.id.smscode)).setText(server.state.lastSmsCode(CARD_MOBILE));
        refund.findViewById(R.id.ensure).performClick();
        // The success screen is the next activity the repay screen starts, so it is also what the
        // caller taps through.
        Activity success = Host.follow(10000);
        assertTrue(success instanceof RefundSuccessActivity);
        return success;
    }

    @Test
    public void overdueTermIsRepaidFromThePlan() throws Exception {
        CheckData.contract(server, user, "MYF200");
        // The first term falls due three days back, which makes the contract overdue.
        CheckData.termsDueDaysAgo(user, 1, 3);
        Activity main = CheckData.mainTab(1);
        main.findViewById(R.id.bill_relative).performClick();
        // Built from the intent the main screen started and kept as a controller for the lifecycle
        // replay later in the test.
        ActivityController<BillRefundActivity> list = Robolectric.buildActivity(BillRefundActivity.class, Host.nextStarted()).setup();
        ListView contracts = (ListView) list.get().findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> CheckData.rows(contracts).size() == 1 && !"0.00".equals(text(list.get(), R.id.have_refunded)), 10000));
        // Date cells and the reminder cell are stripped so the row does not depend on today's
        // date. 530.80 is 0.80 above the 530.00 term amount.
        assertEquals("HTMYF200|已逾期|逾期金额:|530.80元|1/6期|", CheckData.rows(contracts).get(0).replaceAll("\\d{4}-\\d\\d-\\d\\d\\|", "").replace("请立即还款|", ""));
        assertEquals("530.80", text(list.get(), R.id.have_refunded));

        // The single contract row is clicked at child and position 1.
        contracts.performItemClick(contracts.getChildAt(1), 1, 1);
        Activity bills = Host.follow(10000);
        assertTrue(Host.waitFor(() -> plan(bills).size() == 6, 10000));
        assertTrue(plan(bills).get(0).contains("|已逾期|530.80|"));
        assertEquals("530.80", text(bills, R.id.total_money));
        bills.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(10000);
        assertTrue(refund instanceof RefundActivity);
        assertTrue(Host.waitFor(() -> "************7890".equals(text(refund, R.id.bank_number)), 10000));
        assertEquals("中国工商银行", text(refund, R.id.bank_text));
        assertEquals("139******02", text(refund, R.id.tv_phone));
        confirmWithCode(refund).findViewById(R.id.ok).performClick();

        // Replaying stop, restart and resume makes the list fetch again. The overdue total drops
        // to 0.00 and the row moves on to term 2/6 at 530.00.
        list.pause().stop().restart().start().resume();
        assertTrue(Host.waitFor(() -> "0.00".equals(text(list.get(), R.id.have_refunded)), 10000));
        assertTrue(Host.waitFor(() -> CheckData.rows(contracts).get(0).contains("|待还款|当期应还:|530.00元|2/6期|"), 10000));
        Activity again = openPlan("HTMYF200");
        assertTrue(plan(again).get(0).contains("|已还款|530.80|"));
        // The server map counts one paid term.
        assertEquals(1, user.contracts.get(0).get("paidTerms"));
    }

    @Test
    public void partRepaymentInAdvanceLowersTheTerms() throws Exception {
        CheckData.contract(server, user, "MYF201");
        Activity bills = openPlan("HTMYF201");
        // 100.00 is the least principal a part repayment can take.
        assertEquals("100.00", text(bills, R.id.at_least_money));
        bills.findViewById(R.id.inadvancerefund).performClick();
        Activity dialog = Host.follow(10000);
        assertTrue(dialog instanceof RefundDialogActivity);
        // 103.00 is the 100.00 minimum plus a 3.00 fee, 3% of it.
        assertTrue(Host.waitFor(() -> "103.00".equals(text(dialog, R.id.pay_total_money)), 10000));
        // At progress 50, capital 1550.00 is 100 + (3000 − 100) × 0.5, the fee 46.50 is 3% of
        // 1550.00, and the total is 1596.50.
        drag((SeekBar) dialog.findViewById(R.id.seek_bar), 50);
        assertEquals("1550.00", text(dialog, R.id.capital));
        assertTrue(Host.waitFor(() -> "1596.50".equals(text(dialog, R.id.pay_total_money)), 10000));
        assertEquals("46.50", text(dialog, R.id.refund_advance_money));
        dialog.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(10000);
        // The part-repayment path starts the repay screen with refundState 21, and its text
        // repeats the total, principal and fee.
        assertEquals(21, refund.getIntent().getIntExtra("refundState", 0));
        assertTrue(text(refund, R.id.repayment_des).contains("本次提前还款金额1596.50元，其中本金1550.00元，手续费46.50元"));
        confirmWithCode(refund);

        Activity again = openPlan("HTMYF201");
        // Reopening reads the plan the server recalculated after the part repayment.
        assertTrue(plan(again).get(0).contains("|256.16|"));
        assertTrue(plan(again).get(5).contains("|256.20|"));
    }

    @Test
    public void settledContractShowsAllItsBills() throws Exception {
        // openAdvance seeds contract MYF202 and opens its advance-repayment dialog.
        Activity dialog = CheckData.openAdvance(server, user, "MYF202");
        // A full drag repays all 3000.00 plus 3% or 90.00, a total of 3090.00, and the repay
        // screen gets refundState 22.
        drag((SeekBar) dialog.findViewById(R.id.seek_bar), 100);
        assertTrue(Host.waitFor(() -> "3090.00".equals(text(dialog, R.id.pay_total_money)), 10000));
        dialog.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(10000);
        assertEquals(22, refund.getIntent().getIntExtra("refundState", 0));
        confirmWithCode(refund);

        Activity detail = Host.open(new Intent(RuntimeEnvironment.getApplication(), ApplyDetailActivity.class).putExtra("loanApplySerialNo", "MYF202"));
        // Once the contract is settled, the detail button reads 查看账单 and opens the full bill list
        // instead of cancelling.
        assertTrue(Host.waitFor(() -> "查看账单".equals(text(detail, R.id.tryfigure)), 10000));
        detail.findViewById(R.id.tryfigure).performClick();
        Activity all = Host.follow(10000);
        assertTrue(all instanceof AllBillListActivity);
        assertTrue(Host.waitFor(() -> plan(all).size() == 6, 10000));
        assertTrue(plan(all).get(0).contains("提前结清"));
        ((ViewGroup) ((ViewPager) all.findViewById(R.id.viewpager)).getChildAt(0)).getChildAt(0).performClick();
        // The first child of the first page is term 1. The settled term carries the full 3000.00
        // principal and the 90.00 fee.
        Activity term = Host.follow(10000);
        assertTrue(term instanceof AllRefundDetaiActivity);
        assertEquals("3000.00元", text(term, R.id.principal));
        assertEquals("90.00元", text(term, R.id.handing_charge));
    }

    @Test
    public void termDetailShowsTheTermsParts() throws Exception {
        CheckData.contract(server, user, "MYF203");
        Activity bills = openPlan("HTMYF203");
        ((ViewGroup) ((ViewPager) bills.findViewById(R.id.viewpager)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the first page is term 2: 530.00 is the 500.00 principal, 3000.00 / 6, plus
        // the 30.00 service charge.
        Activity term = Host.follow(10000);
        assertTrue(term instanceof RefundDetaiActivity);
        assertEquals("第2/6期应还金额（元）", text(term, R.id.stageandmoney));
        assertEquals("530.00", text(term, R.id.current_amount));
        assertEquals("500.00元", text(term, R.id.principal));
        assertEquals("30.00元", text(term, R.id.service_charge));
    }

    @Test
    public void contractWithNoPlanRowsOpensAnEmptyPlan() throws Exception {
        CheckData.contract(server, user, "MYF204");
        // The server's plan list is emptied before the screen opens.
        user.contracts.get(0).put("repayList", new CopyOnWriteArrayList<>());
        Activity bills = Host.open(new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class).putExtra("contractNo", "HTMYF204"));
        ViewPager pager = (ViewPager) bills.findViewById(R.id.viewpager);
        // The pager still gets an adapter, just with no pages.
        assertTrue(Host.waitFor(() -> pager.getAdapter() != null, 10000));
        assertEquals(0, pager.getAdapter().getCount());
    }

    /**
     * Builds term beans from JSON through GsonUtils, so the adapter test needs no server call.
     */
    private static ContactDetailBean.DataEntity.DetailsEntity term(String json) {
        return GsonUtils.fromJson(json, ContactDetailBean.DataEntity.DetailsEntity.class);
    }

    /** A plan row last used for a term settled early, then given an ordinary one, as a list recycles rows. */
    @Test
    public void recycledPlanRowShowsItsOwnTermAndTakesTaps() throws Exception {
        CheckData.contract(server, user, "MYF205");
        Activity bills = openPlan("HTMYF205");
        // Both terms are PAYOFF. The first has type 2 and a repayMessage; the second has an empty
        // type and no message.
        List<ContactDetailBean.DataEntity.DetailsEntity> terms = Arrays.asList(
                term("{\"currentTerm\":2,\"loanTerm\":6,\"loanState\":\"PAYOFF\",\"type\":\"2\",\"repayMessage\":\"已于2025-01-05提前结清\"}"),
                term("{\"currentTerm\":1,\"loanTerm\":6,\"loanState\":\"PAYOFF\",\"type\":\"\"}"));
        // The same recycling checks run on both plan adapters.
        for (ListDataAdapter adapter : new ListDataAdapter[]{new RefundListAdapter2(bills), new RefundDetailAdapter(bills)}) {
            adapter.setItems(terms);
            // A FrameLayout parent lets CheckData.rows read the row's text.
            FrameLayout list = new FrameLayout(bills);
            // A null convertView makes a new row; the term settled early gives a disabled row
            // showing its message.
            View row = adapter.getView(0, null, list);
            list.addView(row);
            assertFalse(row.isEnabled());
            assertTrue(CheckData.rows(list).get(0).contains("已于2025-01-05提前结清"));
            // Passing the row back as convertView returns the same view, so binding the ordinary
            // term must reset both the enabled flag and the message text.
            assertSame(row, adapter.getView(1, row, list));
            assertTrue(row.isEnabled());
            assertTrue(CheckData.rows(list).get(0).startsWith("1/6|"));
            assertFalse(CheckData.rows(list).get(0).contains("提前结清"));
        }
    }

    private static Holder<String> pageHolder() {
        // The holder keeps the TextView that createView made, so updateView works only after
        // createView on the same holder. The method reference gives each page its own holder.
        return new Holder<String>() {
            private TextView page;

            @Override
            public View createView(Context context) {
                return page = new TextView(context);
            }

            @Override
            public void updateView(Context context, int position, String data) {
                page.setText(data);
            }
        };
    }

    /** The looping pagers of bill rows (six or nine a page) start on the second round's first page. */
    @Test
    public void loopingBillPagersStartOnTheirSecondRound() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Ten rows feed both pagers.
        List<String> rows = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        MyCBLoopViewPager six = new MyCBLoopViewPager(host);
        MyAllCBLoopViewPager nine = new MyAllCBLoopViewPager(host);
        FrameLayout box = new FrameLayout(host);
        box.addView(six);
        box.addView(nine);
        host.setContentView(box);
        // The anonymous subclass sets the adapter's items and holderCreator fields in its
        // initializer.
        six.setAdapter(new BannerPagerAdapter<String>() {{
            items = rows;
            holderCreator = BillsTest::pageHolder;
            setLooping(true);
        }});
        nine.setAdapter(new AllBannerPagerAdapter<String>() {{
            items = rows;
            holderCreator = BillsTest::pageHolder;
            setLooping(true);
        }});
        // Measuring the box to 480 by 480 gives both pagers a size before the current item is
        // read.
        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        box.measure(size, size);
        // Ten rows at six a page and at nine a page both give two pages a round, so item 2 is the
        // second round's first page for both.
        assertEquals(2, six.getCurrentItem());
        assertEquals(2, nine.getCurrentItem());
    }
}

/*
 * Exercises changing a loan contract's repayment day: the contract list, the date picker, the
 * confirmation dialog and the success page. setUp gives the signed-in user one six-term contract
 * whose schedule starts on the 20th of next month. The backend records the result in the
 * contract's "repayDates" list, which the tests read straight from the shared user object. pick
 * drives the calendar dialog by paging months and touching a computed cell, and confirm accepts
 * the dialog and opens the page the change starts. Dates on screen use the SHOWN pattern, while
 * the backend's dates are compared in yyyyMMdd form.
 */
package com.obsavia.myf2.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.usercenter.adjustdate.AdjustSuccessActivity;
import com.obsavia.myf2.usercenter.adjustdate.ChangeDateActivity;
import com.obsavia.myf2.usercenter.adjustdate.OrderListToChangeDateActivity;
import com.obsavia.myf2.widget.CalendarView;
import com.obsavia.myf2.widget.dialog.AdjustRepayDateDialog;
import com.obsavia.myf2.widget.dialog.CalendarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Changing a contract's repayment day: the list, the date picked, the confirmation and the rules. */
@RunWith(RobolectricTestRunner.class)
public class AdjustRepayDateTest {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    private BackendServer server;
    private User user;
    /** The contract's first repayment day: the 20th of next month. */
    private final LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(20);

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        user = Host.signIn(server, "13900000001", "abc12345", true);
        List<Map<String, Object>> plan = new ArrayList<>();
        // Each of the six rows is 500.00 principal plus 26.70 interest, giving the 526.70 monthly
        // payment.
        for (int i = 0; i < 6; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Dates are ISO yyyy-MM-dd strings one month apart. first is built with plusMonths,
            // which clamps to a shorter month's last day before withDayOfMonth sets the 20th. So
            // term one is always on the 20th and always in a later month than today.
            row.put("repayDate", first.plusMonths(i).toString());
            row.put("principal", "500.00");
            row.put("interest", "26.70");
            row.put("totalAmount", "526.70");
            plan.add(row);
        }
        Map<String, Object> contract = new LinkedHashMap<>();
        contract.put("contractNo", "HT2024010212345678");
        contract.put("loanAmount", "3000.00");
        contract.put("loanTerm", 6);
        contract.put("monthlyPayment", "526.70");
        contract.put("flexiblePayBag", "Y");
        contract.put("repayList", plan);
        contract.put("paidTerms", 0);
        contract.put("loanState", "PAYABLE");
        // The contract map is added to the backend's own user object, so changes the server makes
        // to it are visible here.
        user.contracts.add(contract);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setUp never sets "repayDates". The key exists only once the backend has accepted a change,
     * and it holds one yyyyMMdd string per term.
     */
    private List<String> repayDates() {
        @SuppressWarnings("unchecked")
        List<String> dates = (List<String>) user.contracts.get(0).get("repayDates");
        return dates;
    }

    private static ListView listOf(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // Waits for exactly one adapter item and one laid-out row, because the list loads from the
        // backend and rows are clicked by their views.
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1 && lv.getChildCount() == 1, 5000));
        return lv;
    }

    private static View tapRow(ListView lv) {
        View row = lv.getChildAt(0);
        lv.performItemClick(row, 0, 0);
        return row;
    }

    /** Opens the picker and taps the day in the month it is in, paging there from today's month. */
    private static void pick(Activity change, LocalDate day) {
        change.findViewById(R.id.tv_new_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CalendarDialog);
        // The dialog opens on today's month. The loop clicks forward once per month until the
        // first days match, and first always lies at least one month ahead.
        LocalDate shown = LocalDate.now().withDayOfMonth(1);
        while (shown.isBefore(day.withDayOfMonth(1))) {
            dialog.findViewById(R.id.calendarRight).performClick();
            shown = shown.plusMonths(1);
        }
        CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendar);
        // Settling lets the calendar lay out, so its width and height are nonzero before cell
        // positions are computed from them.
        Host.settle(50);
        // getValue() runs from Monday 1 to Sunday 7, so % 7 gives the column of the 1st in a
        // Sunday-first week, 0 to 6. Adding day - 1 gives the cell index. If the 1st is a
        // Wednesday and the day is the 10th, the index is 3 + 9 = 12, which is column 5, week row
        // 1.
        int index = shown.getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        float x = calendar.getWidth() / 7f * (index % 7 + 0.5f);
        // The view is split into seven equal columns and seven equal rows, with the top row above
        // the dates, so the touch lands in the cell's centre. For index 12 that is x = width/7 ×
        // 5.5 and y = height/7 × 2.5.
        float y = calendar.getHeight() / 7f * (index / 7 + 1.5f);
        // A down and an up at the same point and time make a tap, and a successful pick closes the
        // dialog.
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(dialog.isShowing());
    }

    /** Confirms in the dialog and opens the success page the change starts. */
    private static Activity confirm(Activity change, String wording) {
        change.findViewById(R.id.tv_do).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdjustRepayDateDialog);
        // The wording shows which branch the dialog took: the current term or the next one.
        assertTrue(textOf(dialog.findViewById(R.id.tv_date)).contains(wording));
        dialog.findViewById(R.id.tv_ok).performClick();
        // Accepting the dialog starts the success page and finishes the change page.
        Activity success = Host.follow(5000);
        assertTrue(success instanceof AdjustSuccessActivity);
        assertTrue(change.isFinishing());
        return success;
    }

    private static String textOf(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void aContractsRepaymentDayIsChangedWithinItsMonth() {
        ActivityController<OrderListToChangeDateActivity> controller =
                Robolectric.buildActivity(OrderListToChangeDateActivity.class).setup();
        ListView lv = listOf(controller.get());
        View row = lv.getChildAt(0);
        assertEquals("合同编号：HT2024010212345678", textOf(row.findViewById(R.id.tv_contract_id)));
        // The list shows the date in ISO form, unlike the change page.
        assertEquals("还款日期：" + first, textOf(row.findViewById(R.id.tv_repayment_date)));

        tapRow(lv);
        Activity change = Host.open(Host.nextStarted());
        assertTrue(change instanceof ChangeDateActivity);
        assertEquals(first.format(SHOWN), text(change, R.id.tv_pre_date));
        // Confirm stays disabled until a new day is picked.
        assertFalse(change.findViewById(R.id.tv_do).isEnabled());

        // The 10th of first's own month is an earlier day within the current term, so the page
        // uses its current-term wording.
        LocalDate wanted = first.withDayOfMonth(10);
        pick(change, wanted);
        assertEquals(wanted.format(SHOWN), text(change, R.id.tv_new_date));
        assertEquals("本期还款日修改为", text(change, R.id.tv_xiugaiwei));
        assertTrue(change.findViewById(R.id.tv_do).isEnabled());

        Activity success = confirm(change, "本期还款日由");
        assertEquals("本期还款日为", text(success, R.id.tv_xiugaiwei));
        assertEquals(wanted.format(SHOWN), text(success, R.id.tv_pre_date));
        // Moving the current term to the 10th moves the following term to the 10th as well.
        assertEquals(wanted.format(DateTimeFormatter.BASIC_ISO_DATE), repayDates().get(0));
        assertEquals(wanted.plusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE), repayDates().get(1));

        // back on the list: the new day, and a contract changed this term can't be changed again
        controller.pause().resume();
        // Pausing and resuming makes the list reload from the backend, and the wait covers that
        // reload.
        assertTrue(Host.waitFor(() -> ("还款日期：" + wanted).equals(textOf(lv.getChildAt(0).findViewById(R.id.tv_repayment_date))), 5000));
        tapRow(lv);
        assertNull(Host.nextStarted());
    }

    @Test
    public void aDayInTheFollowingMonthMovesTheNextTermOnly() {
        ListView lv = listOf(Robolectric.buildActivity(OrderListToChangeDateActivity.class).setup().get());
        tapRow(lv);
        Activity change = Host.open(Host.nextStarted());

        // nothing picked yet: no confirmation
        change.findViewById(R.id.tv_do).performClick();
        // instanceof is false for null too, so this passes whether no dialog was shown or a
        // different one was.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdjustRepayDateDialog);

        // the day it already has is refused by the server, and the page stays
        pick(change, first);
        // Picking the unchanged day still reaches the confirmation. The backend is what refuses
        // it, with this toast, and the change page stays open.
        change.findViewById(R.id.tv_do).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Host.waitFor(() -> "请选择本期或下期1日至28日间今天以后的新还款日".equals(Host.lastToast()), 5000));
        assertFalse(change.isFinishing());

        // A day in the month after first falls in the next term. Only the second entry and those
        // after it move, each to the 5th of its month, while term one stays on first.
        LocalDate wanted = first.plusMonths(1).withDayOfMonth(5);
        pick(change, wanted);
        assertEquals("下期还款日修改为", text(change, R.id.tv_xiugaiwei));
        Activity success = confirm(change, "下期还款日调整为");
        assertEquals("下期还款日为", text(success, R.id.tv_xiugaiwei));
        assertEquals(first.format(DateTimeFormatter.BASIC_ISO_DATE), repayDates().get(0));
        assertEquals(wanted.format(DateTimeFormatter.BASIC_ISO_DATE), repayDates().get(1));
        assertEquals(wanted.plusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE), repayDates().get(2));
    }
}

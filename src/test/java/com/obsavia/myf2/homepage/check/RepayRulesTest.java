/*
 * Checks the repay screens' input rules against a fresh BackendServer per test, with a signed-in
 * user and one default bank card set up before each test. Each test builds its contract through
 * CheckData and opens the plan or the repay-in-advance screen. It then drives the amount field and
 * seek bars and reads the result from the views and from the intent the repay button starts.
 * Contracts are 3000.00 over 6 terms, so 3000.00 is the whole principal in the asserts.
 */
package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static com.obsavia.myf2.homepage.check.CheckData.drag;
import static com.obsavia.myf2.homepage.check.CheckData.openPlan;
import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules repaying rests on: the bounds and rounding of an amount repaid in advance, the states
 * the plan's seek bars lead to, and the SMS button after a failed send.
 */
@RunWith(RobolectricTestRunner.class)
public class RepayRulesTest {
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, stopped in tearDown, so users and contracts never carry
        // over between tests.
        server = Host.startBackend();
        user = Host.signIn(server, "13800000003", "pass1234", true);
        // Bound as the default card ("1"); codeButtonComesBackAfterAFailedSend later changes its
        // mobile on the backend.
        CheckData.card(user, "6222021234567890", "01020000", "中国工商银行", "13900000003", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void amountInAdvanceKeepsToItsBoundsAndTwoDecimals() throws Exception {
        Activity dialog = CheckData.openAdvance(server, user, "MYF300");
        EditText amount = (EditText) dialog.findViewById(R.id.capital);
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar);

        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        // A third decimal is cut off, not rounded: 1000.456 becomes 1000.45.
        amount.setText("1000.456");
        assertEquals("1000.45", amount.getText().toString());
        // The asserted progress fits a linear scale from 100 to 3000: (1000.45 − 100) / 2900 × 100
        // ≈ 31.05 shows as 31, and (1550 − 100) / 2900 × 100 = 50.
        assertEquals(31, bar.getProgress());
        amount.setText("1550");
        assertEquals(50, bar.getProgress());
        amount.setText("3000");
        // Typing past 3000 is refused: the text stays 3000 and the bounds toast is shown.
        amount.getText().append("1");
        assertEquals("3000", amount.getText().toString());
        assertEquals("商品总价必须在100.00~3000.00元", Host.lastToast());
        // A typed value under 100 is raised to 100.00.
        amount.setText("05");
        assertEquals("100.00", amount.getText().toString());

        // With 50 in the field the repay button starts nothing and the screen stays open.
        amount.setText("50");
        dialog.findViewById(R.id.immediaterefund).performClick();
        assertNull(Host.nextStarted());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void overdueBarSettlesAtItsTopAndPaysTheTermsBelow() throws Exception {
        CheckData.contract(server, user, "MYF301");
        CheckData.termsDueDaysAgo(user, 1, 3);
        Activity bills = openPlan("HTMYF301");
        SeekBar bar = (SeekBar) bills.findViewById(R.id.overdue_seek_bar);
        // The overdue bar has two stops: 51 settles at 100 and pays the whole contract, while 50
        // drops to 0 and pays only the overdue term.
        drag(bar, 51);
        assertEquals(100, bar.getProgress());
        assertEquals("3105.80", text(bills, R.id.total_money));
        drag(bar, 50);
        assertEquals(0, bar.getProgress());
        assertEquals("530.80", text(bills, R.id.total_money));
        bills.findViewById(R.id.immediaterefund).performClick();
        Intent overdue = Host.nextStarted();
        // refundState is 20 for the overdue-only payment and 22 for the whole contract further
        // down.
        assertEquals(20, overdue.getIntExtra("refundState", 0));
        assertEquals("530.80", overdue.getStringExtra("refundmoney"));

        // A fresh plan screen, so the second drag starts from the bar's opening state.
        Activity again = openPlan("HTMYF301");
        // 80 is past the midpoint, so the bar settles at its top.
        drag((SeekBar) again.findViewById(R.id.overdue_seek_bar), 80);
        again.findViewById(R.id.immediaterefund).performClick();
        Intent all = Host.nextStarted();
        assertEquals(22, all.getIntExtra("refundState", 0));
        assertEquals("3000.00", all.getStringExtra("captical"));
        assertEquals("3105.80", all.getStringExtra("refundmoney"));
    }

    @Test
    public void threeOverdueTermsSettleTheWholeContract() throws Exception {
        CheckData.contract(server, user, "MYF302");
        // Three overdue terms replace the plan with a settle-all panel; openPlan's wait accepts
        // the hidden scroll view for this case.
        CheckData.termsDueDaysAgo(user, 3, 3);
        Activity bills = openPlan("HTMYF302");
        assertTrue(bills.findViewById(R.id.immediaterefund2).isShown());
        assertFalse(bills.findViewById(R.id.scrollview).isShown());
        bills.findViewById(R.id.immediaterefund2button2).performClick();
        Intent all = Host.nextStarted();
        assertEquals(22, all.getIntExtra("refundState", 0));
        assertEquals("3000.00", all.getStringExtra("captical"));
    }

    @Test
    public void codeButtonComesBackAfterAFailedSend() throws Exception {
        CheckData.contract(server, user, "MYF303");
        CheckData.termsDueDaysAgo(user, 1, 3);
        Activity bills = openPlan("HTMYF303");
        bills.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(10000);
        // Waits for the bank line to fill, so the card has loaded before its mobile is changed.
        assertTrue(Host.waitFor(() -> text(refund, R.id.bank_text).length() > 0, 10000));
        // The card's mobile on the backend no longer matches, so the send fails with the mismatch
        // toast and the button must come back enabled.
        user.bankCards.get(0).put("bankCardMobile", "13900000009");
        refund.findViewById(R.id.tv_getcode).performClick();
        assertTrue(Host.waitFor(() -> "手机号与银行卡预留手机号不符".equals(Host.lastToast()), 10000));
        assertTrue(refund.findViewById(R.id.tv_getcode).isEnabled());
        // With the backend down the send fails on the network; the click disables the button at
        // once and it must be enabled again within 10000.
        server.stop();
        refund.findViewById(R.id.tv_getcode).performClick();
        assertFalse(refund.findViewById(R.id.tv_getcode).isEnabled());
        assertTrue(Host.waitFor(() -> refund.findViewById(R.id.tv_getcode).isEnabled(), 10000));
    }

    /** Drags a seek bar from a touch to progress and lets go, as a finger does. */
    private static void touchAndDrag(SeekBar bar, int progress) {
        // Starts tracking first, so the screen sees a whole touch; CheckData.drag then sets the
        // progress and ends it.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        CheckData.drag(bar, progress);
    }

    @Test
    public void barDraggedAfterTypingSetsTheAmountInAnyLocale() throws Exception {
        Activity dialog = CheckData.openAdvance(server, user, "MYF304");
        EditText amount = (EditText) dialog.findViewById(R.id.capital);
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar);

        // An empty amount dragged to 0 leaves no dialog showing.
        amount.setText("");
        touchAndDrag(bar, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the amount must come out as 1550.00;
        // the finally restores the default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            touchAndDrag(bar, 50);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1550.00", amount.getText().toString());
        // Polled, since the total does not change at once with the drag.
        assertTrue(Host.waitFor(() -> "1596.50".equals(text(dialog, R.id.pay_total_money)), 10000));

        // A typed amount gives way to the drag: 100 yields the 3000.00 top, and the repay then
        // settles the whole contract.
        amount.setText("1000");
        touchAndDrag(bar, 100);
        assertEquals("3000.00", amount.getText().toString());
        assertTrue(Host.waitFor(() -> "3090.00".equals(text(dialog, R.id.pay_total_money)), 10000));
        dialog.findViewById(R.id.immediaterefund).performClick();
        Intent all = Host.nextStarted();
        assertEquals(22, all.getIntExtra("refundState", 0));
        assertEquals("3000.00", all.getStringExtra("captical"));
    }
}

/*
 * Exercises the bank-card screens against a backend started for each test, with one default card
 * already bound in setUp. Tests reach the manage, add and select screens from the main tab or by
 * opening them directly. SMS codes are read straight from the backend state to finish binding or
 * repayment. The masked numbers, bank names and icons on screen are compared with the user's
 * bankCards maps. Results between screens are handed back with receiveResult, because the test
 * builds each activity itself.
 */
package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.billcheck.activity.AddNewBankActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.ManageBankActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.SelectBankActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.utils.MaskUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bank cards: listed with the default one on top, a card bound with the SMS code sent to its
 * reserved mobile, the default changed, and a card picked for a repayment.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        user = Host.signIn(server, "13800000004", "pass1234", true);
        // Every test starts with this default card, number ending 7890, reserved mobile
        // 13900000004. Counts of bankCards include it.
        CheckData.card(user, "6222021234567890", "01020000", "中国工商银行", "13900000004", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * bank_list holds only the cards that are not the default; the default card appears in the
     * header views instead.
     */
    private static ViewGroup list(Activity cards) {
        return (ViewGroup) cards.findViewById(R.id.bank_list);
    }

    @Test
    public void secondCardIsBoundAndMadeTheDefault() throws Exception {
        Activity main = CheckData.mainTab(2);
        main.findViewById(R.id.rl_bankcards).performClick();
        // The controller is kept so the test can pause and resume it later, making the screen
        // fetch the cards again after the add screen closes.
        ActivityController<ManageBankActivity> manage = Robolectric.buildActivity(ManageBankActivity.class, Host.nextStarted()).setup();
        Activity cards = manage.get();
        // The header masks the 16-digit number as three groups of four stars plus its last four
        // digits.
        assertTrue(Host.waitFor(() -> "**** **** **** 7890".equals(text(cards, R.id.tv_bankid)), 10000));
        assertEquals("中国工商银行", text(cards, R.id.bank_name));
        assertEquals(0, CheckData.rows(list(cards)).size());

        cards.findViewById(R.id.rl_add).performClick();
        Activity add = Host.follow(10000);
        assertTrue(add instanceof AddNewBankActivity);
        // The holder's name is filled in from the server, so waiting on it shows the screen has
        // loaded.
        assertTrue(Host.waitFor(() -> "张三".equals(text(add, R.id.tv_name)), 10000));
        ((EditText) add.findViewById(R.id.et_bank)).setText("6217991234560011");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000004");
        add.findViewById(R.id.tv_getCode).performClick();
        // The code goes to the mobile typed for the new card, 13700000004, and is read back from
        // the server state.
        assertTrue(Host.waitFor(() -> server.state.lastSmsCode("13700000004") != null, 10000));
        ((EditText) add.findViewById(R.id.et_code)).setText(server.state.lastSmsCode("13700000004"));
        // With number, mobile and code filled, the confirm button is enabled.
        assertTrue(add.findViewById(R.id.tv_do).isEnabled());
        add.findViewById(R.id.tv_do).performClick();
        // Confirming the dialog binds the new card as the default, which the toast reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(Host.waitFor(add::isFinishing, 10000));
        assertEquals("修改默认扣款银行卡成功", Host.lastToast());

        // Pause then resume replays a return to the screen, so it fetches the cards again.
        manage.pause().resume();
        assertTrue(Host.waitFor(() -> "**** **** **** 0011".equals(text(cards, R.id.tv_bankid)), 10000));
        assertEquals("中国邮政储蓄银行", text(cards, R.id.bank_name));
        // The former default card now moves into the list of other cards.
        assertEquals("中国工商银行|储蓄卡|**** **** **** 7890|", CheckData.rows(list(cards)).get(0));

        ((ListView) list(cards)).performItemClick(list(cards).getChildAt(0), 0, 0);
        // Picking a listed card and confirming makes it the default again. bankCards keeps binding
        // order, so index 0 is the setUp card.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(Host.waitFor(() -> "**** **** **** 7890".equals(text(cards, R.id.tv_bankid)), 10000));
        assertEquals("1", user.bankCards.get(0).get("isDefault"));
        assertEquals("0", user.bankCards.get(1).get("isDefault"));
    }

    @Test
    public void cardPickedForARepaymentIsTheOneCharged() throws Exception {
        // A second card that is not the default, plus an overdue term, so the plan's repay button
        // opens the repay screen.
        CheckData.card(user, "6217001234560033", "01050000", "中国建设银行", "13700000005", false);
        CheckData.contract(server, user, "MYF400");
        CheckData.termsDueDaysAgo(user, 1, 3);
        Activity bills = CheckData.openPlan("HTMYF400");
        bills.findViewById(R.id.immediaterefund).performClick();
        Activity refund = Host.follow(10000);
        assertTrue(Host.waitFor(() -> "************7890".equals(text(refund, R.id.bank_number)), 10000));
        refund.findViewById(R.id.edit).performClick();
        // The started intent is kept as pick because receiveResult matches the result to the
        // intent the repay screen started.
        Intent pick = Host.nextStarted();
        Activity select = Host.open(pick);
        assertTrue(select instanceof SelectBankActivity);
        // The select screen lists one row, the card that is not the default.
        assertTrue(Host.waitFor(() -> CheckData.rows(list(select)).size() == 1, 10000));
        assertEquals("中国建设银行|储蓄卡|************0033|", CheckData.rows(list(select)).get(0));
        ((ListView) list(select)).performItemClick(list(select).getChildAt(0), 0, 0);
        assertTrue(select.isFinishing());
        // The select screen's result code and intent are passed back to the repay screen by hand.
        shadowOf(refund).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("中国建设银行", text(refund, R.id.bank_text));
        // The mobile is masked to keep its first three and last two digits.
        assertEquals("137******05", text(refund, R.id.tv_phone));

        refund.findViewById(R.id.tv_getcode).performClick();
        // The code is sent to the picked card's mobile, not the default card's.
        assertTrue(Host.waitFor(() -> server.state.lastSmsCode("13700000005") != null, 10000));
        ((EditText) refund.findViewById(R.id.smscode)).setText(server.state.lastSmsCode("13700000005"));
        refund.findViewById(R.id.ensure).performClick();
        assertTrue(Host.waitFor(refund::isFinishing, 10000));
        // The contract's payments are read as a list of maps. The first one must carry bankCardId
        // 1002.
        assertEquals("1002", ((java.util.List<java.util.Map<String, Object>>) user.contracts.get(0).get("payments")).get(0).get("bankCardId"));
    }

    @Test
    public void cardNumberIsScannedOrTypedAndMustBeADebitCard() throws Exception {
        // Opened directly with no extras.
        Activity add = Host.open(new Intent(RuntimeEnvironment.getApplication(), AddNewBankActivity.class));
        assertTrue(Host.waitFor(() -> "张三".equals(text(add, R.id.tv_name)), 10000));
        add.findViewById(R.id.iv_camera_credit).performClick();
        Intent scan = Host.nextStarted();
        // Scanning starts an intent by action name. It is answered here with RESULT_OK and the
        // number under the StringS extra.
        assertEquals("com.obsavia.myf2.utils.wintong.ScanCamera", scan.getAction());
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("StringS", "4270 2012 3456 0044"));
        // The spaces are dropped, so four groups of four become one 16-digit number.
        assertEquals("4270201234560044", text(add, R.id.et_bank));

        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000006");
        ((EditText) add.findViewById(R.id.et_code)).setText("123456");
        // The code is typed without being requested. The card type is rejected before any confirm
        // dialog, and no card is added.
        add.findViewById(R.id.tv_do).performClick();
        assertEquals("不支持的卡类型", Host.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, user.bankCards.size());
    }

    @Test
    public void cardsAreMaskedAndMarkedByTheirBankCode() throws Exception {
        // maskTail keeps the last four of 16 digits behind 12 stars. maskMiddle keeps the first
        // three and last two of an 11-digit mobile around six stars.
        assertEquals("************7890", MaskUtils.maskTail("6222021234567890"));
        assertEquals("139******04", MaskUtils.maskMiddle("13900000004"));
        // Bank code 01000000, against 01020000 for the setUp card.
        CheckData.card(user, "6217991234560011", "01000000", "中国邮政储蓄银行", "13700000004", false);
        Activity cards = Host.open(new Intent(RuntimeEnvironment.getApplication(), ManageBankActivity.class));
        assertTrue(Host.waitFor(() -> CheckData.rows(list(cards)).size() == 1, 10000));
        // The header icon follows the default card's code. The row icon and row background follow
        // the new card's code, compared by resource id.
        assertEquals(R.drawable.bank_icon_icbc, resId(((ImageView) cards.findViewById(R.id.bank_icon)).getDrawable()));
        View row = list(cards).getChildAt(0);
        assertEquals(R.drawable.bank_icon_psbc, resId(((ImageView) row.findViewById(R.id.bank_icon)).getDrawable()));
        assertEquals(R.drawable.youchu_bank, resId(row.findViewById(R.id.rl_item).getBackground()));
    }

    @Test
    public void cardWithNoBankCodeIsListedPlainly() throws Exception {
        // A null bank code still gives a row with name, card type and masked number.
        CheckData.card(user, "6217001234560055", null, "中国建设银行", "13700000007", false);
        Activity cards = Host.open(new Intent(RuntimeEnvironment.getApplication(), ManageBankActivity.class));
        assertTrue(Host.waitFor(() -> CheckData.rows(list(cards)).size() == 1, 10000));
        assertEquals("中国建设银行|储蓄卡|**** **** **** 0055|", CheckData.rows(list(cards)).get(0));
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was created from, so
     * drawables can be compared by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}

package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.billcheck.activity.AddNewBankActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.ManageBankActivity;
import com.obsavia.myf2.homepage.check.billcheck.activity.SelectBankActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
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

import static com.obsavia.myf2.homepage.check.BillsTest.text;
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
        CheckData.card(user, "6222021234567890", "01020000", "中国工商银行", "13900000004", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ViewGroup list(Activity cards) {
        return (ViewGroup) cards.findViewById(R.id.bank_list);
    }

    @Test
    public void secondCardIsBoundAndMadeTheDefault() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_index", 2)).setup().get();
        main.findViewById(R.id.rl_bankcards).performClick();
        ActivityController<ManageBankActivity> manage = Robolectric.buildActivity(ManageBankActivity.class, Host.nextStarted()).setup();
        Activity cards = manage.get();
        assertTrue(Host.waitFor(() -> "**** **** **** 7890".equals(text(cards, R.id.tv_bankid)), 5000));
        assertEquals("中国工商银行", text(cards, R.id.bank_name));
        assertEquals(0, CheckData.rows(list(cards)).size());

        cards.findViewById(R.id.rl_add).performClick();
        Activity add = Host.follow(5000);
        assertTrue(add instanceof AddNewBankActivity);
        assertTrue(Host.waitFor(() -> "张三".equals(text(add, R.id.tv_name)), 5000));
        ((EditText) add.findViewById(R.id.et_bank)).setText("6217991234567890");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700000004");
        add.findViewById(R.id.tv_getCode).performClick();
        assertTrue(Host.waitFor(() -> server.state.lastSmsCode("13700000004") != null, 5000));
        ((EditText) add.findViewById(R.id.et_code)).setText(server.state.lastSmsCode("13700000004"));
        assertTrue(add.findViewById(R.id.tv_do).isEnabled());
        add.findViewById(R.id.tv_do).performClick();
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " toast " + Host.lastToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Host.settle(2000);
        System.out.println("AFTER toast " + Host.lastToast() + " " + user.bankCards);
        assertTrue(Host.waitFor(add::isFinishing, 5000));
        assertEquals("1", user.bankCards.get(1).get("isDefault"));

        manage.pause().resume();
        Host.settle(2000);
        System.out.println("RELOAD " + Host.texts(cards) + " rows " + CheckData.rows(list(cards)) + " count " + list(cards).getChildCount() + " adapter " + ((android.widget.ListView) list(cards)).getAdapter().getCount());
        assertTrue(Host.waitFor(() -> "**** **** **** 7890".equals(text(cards, R.id.tv_bankid)) == false
                && CheckData.rows(list(cards)).size() == 1, 5000));
        assertEquals("中国邮政储蓄银行", text(cards, R.id.bank_name));
        assertEquals("**** **** **** 7890", CheckData.rows(list(cards)).get(0).replaceAll(".*\\|(\\*[^|]*)\\|$", "$1"));
        System.out.println(CheckData.rows(list(cards)));
    }
}

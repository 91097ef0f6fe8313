/*
 * Builds the records the check tab's tests start from, and reads back what its screens show.
 * application, contract and card write straight into a signed-in User's lists. contract also posts
 * the new payment serial number to /pos/downPayment. termsDueDaysAgo reads user.contracts.get(0),
 * so a contract must exist before it runs. openPlan and openAdvance open BillListActivity and the
 * repay-in-advance screen and wait until their data has loaded, and plan and rows turn a list's
 * visible TextViews into one '|'-joined string per row for comparison.
 */
package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.billcheck.activity.BillListActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the check tab's tests start from: a handed-in application, a contract made from one as the
 * store's POS makes it (POST /pos/downPayment on the stand-in), a bound card; the screens they
 * are seen on and the rows a list shows.
 */
final class CheckData {
    private CheckData() {
    }

    /** A handed-in application of 3000.00 yuan in 6 terms, in the shape the apply steps leave it. */
    static Map<String, Object> application(User user, String serialNo, String state) {
        // Insertion-ordered, so the fields keep the order they are put in.
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("loanApplySerialNo", serialNo);
        app.put("loanAmount", "3000.00");
        app.put("loanTerm", 6);
        app.put("monthlyRate", "0.0100");
        app.put("flexiblePayBag", "N");
        app.put("personalInsurance", "N");
        app.put("monthlyPayment", "530.00");
        app.put("applyState", state);
        // Stamped with the current time as yyyy-MM-dd HH:mm:ss; contract copies this same string
        // into signTime.
        app.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Inserted at index 0, so the newest application comes first; the stored map itself is
        // returned, so fields callers add land on the stored record.
        user.applications.add(0, app);
        return app;
    }

    /** A signed application whose pay code the store's POS scans: it becomes a contract. */
    static String contract(BackendServer server, User user, String serialNo) throws IOException {
        Map<String, Object> app = application(user, serialNo, "N");
        String contractNo = "HT" + serialNo;
        app.put("contractNo", contractNo);
        app.put("signTime", app.get("applyTime"));
        // The payment serial number is "28" plus serialNo, e.g. "28MYF300" for MYF300; the POST
        // below sends the same value, so it is on the record first.
        app.put("paymentSerialNo", "28" + serialNo);
        // The pay code is valid for 60000 ms from now.
        app.put("paymentCodeExpires", System.currentTimeMillis() + 60000L);
        // The returned status is not checked here.
        post(server, "/pos/downPayment", "paymentSerialNo=28" + serialNo);
        return contractNo;
    }

    /** Moves the first terms of the user's first contract due days ago, so they are overdue. */
    @SuppressWarnings("unchecked")
    static void termsDueDaysAgo(User user, int terms, int days) {
        // Only the first contract is changed; an empty contracts list throws.
        Map<String, Object> contract = user.contracts.get(0);
        List<String> dates = new ArrayList<>();
        for (Object row : (List<Object>) contract.get("repayList")) {
            // Each repayDate is read as yyyy-MM-dd with its dashes dropped, so every entry ends as
            // yyyyMMdd like the moved ones.
            dates.add(((String) ((Map<String, Object>) row).get("repayDate")).replace("-", ""));
        }
        for (int i = 0; i < terms; i++) {
            // Term i falls days + 31 × (terms − 1 − i) days back, so the last moved term is due
            // days ago and each earlier one 31 days before it: terms=3, days=3 gives 65, 34 and 3
            // days ago. More terms than the plan holds throws IndexOutOfBoundsException.
            dates.set(i, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - (days + 31L * (terms - 1 - i)) * 86400000L)));
        }
        // The moved dates go into a separate repayDates list; the rows of repayList keep their own
        // repayDate.
        contract.put("repayDates", new CopyOnWriteArrayList<>(dates));
    }

    static Map<String, Object> card(User user, String number, String bankCode, String bankName, String mobile, boolean isDefault) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankCardNo", number);
        card.put("bankName", bankName);
        card.put("bankCode", bankCode);
        card.put("cardType", "借记卡");
        card.put("bankCardMobile", mobile);
        // Stored as the string "1" or "0", not a boolean.
        card.put("isDefault", isDefault ? "1" : "0");
        // Appended, so cards keep the order they are bound in.
        user.bankCards.add(card);
        return card;
    }

    /** A form posted to the stand-in by another party than the app; its HTTP status. */
    static int post(BackendServer server, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Turning on output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the status sends the form and waits for the answer; the body is never read.
        return c.getResponseCode();
    }

    /** The main tabs opened on the given tab, as the launcher leaves them. */
    static Activity mainTab(int index) {
        // setup() takes the activity through create, start, resume and becoming visible; tab_index
        // picks the tab it opens on.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_index", index)).setup().get();
    }

    /** The rows of the plan's first page. */
    static List<String> plan(Activity bills) {
        ViewPager pager = (ViewPager) bills.findViewById(R.id.viewpager);
        // An empty pager gives an empty list instead of failing on getChildAt(0).
        return pager.getChildCount() == 0 ? Collections.<String>emptyList() : CheckData.rows((ViewGroup) pager.getChildAt(0));
    }

    static Activity openPlan(String contractNo) {
        Activity bills = Host.open(new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class).putExtra("contractNo", contractNo));
        // Waits up to 10000 for the adapter and then either six rows, one per term of the 6-term
        // application, or a hidden scroll view, as when the whole contract must be settled. The
        // assert fails the test on timeout.
        assertTrue(Host.waitFor(() -> ((ViewPager) bills.findViewById(R.id.viewpager)).getAdapter() != null
                && (plan(bills).size() == 6 || !bills.findViewById(R.id.scrollview).isShown()), 10000));
        return bills;
    }

    /** The repay-in-advance screen of a new contract's plan, once its first total has loaded. */
    static Activity openAdvance(BackendServer server, User user, String serialNo) throws IOException {
        contract(server, user, serialNo);
        Activity bills = openPlan("HT" + serialNo);
        bills.findViewById(R.id.inadvancerefund).performClick();
        // Host.follow takes the screen the click started.
        Activity dialog = Host.follow(10000);
        // Returns only once the first total, 103.00, is shown, so tests start from a loaded
        // amount.
        assertTrue(Host.waitFor(() -> "103.00".equals(((TextView) dialog.findViewById(R.id.pay_total_money)).getText().toString()), 10000));
        return dialog;
    }

    /** Drags a seek bar to progress and lets go. */
    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Only the end-of-touch callback fires; onStartTrackingTouch is not called here.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The texts of each row a list shows (visible TextViews, joined by '|'). */
    static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        // Only direct children are rows; each is searched to any depth.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            // A row with no visible text is dropped, so a returned index need not match a child
            // index.
            if (sb.length() > 0) {
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    /**
     * Appends the text of every visible, non-empty TextView under view in depth-first order, each
     * followed by '|'; a row holding "1" and "530.00" gives "1|530.00|".
     */
    private static void texts(View view, StringBuilder sb) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button or EditText, counts too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}

package com.obsavia.myf2.homepage.check;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the check tab's tests start from: a handed-in application, a contract made from one as the
 * store's POS makes it (POST /pos/downPayment on the stand-in), a bound card; and the rows a list
 * shows.
 */
final class CheckData {
    private CheckData() {
    }

    /** A handed-in application of 3000.00 yuan in 6 terms, in the shape the apply steps leave it. */
    static Map<String, Object> application(User user, String serialNo, String state) {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("loanApplySerialNo", serialNo);
        app.put("loanAmount", "3000.00");
        app.put("loanTerm", 6);
        app.put("monthlyRate", "0.0100");
        app.put("flexiblePayBag", "N");
        app.put("personalInsurance", "N");
        app.put("monthlyPayment", "530.00");
        app.put("applyState", state);
        app.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.applications.add(0, app);
        return app;
    }

    /** A signed application whose pay code the store's POS scans: it becomes a contract. */
    static String contract(BackendServer server, User user, String serialNo) throws IOException {
        Map<String, Object> app = application(user, serialNo, "N");
        String contractNo = "HT" + serialNo;
        app.put("contractNo", contractNo);
        app.put("signTime", app.get("applyTime"));
        app.put("paymentSerialNo", "28" + serialNo);
        app.put("paymentCodeExpires", System.currentTimeMillis() + 60000L);
        post(server, "/pos/downPayment", "paymentSerialNo=28" + serialNo);
        return contractNo;
    }

    /** Moves the first terms of the user's first contract due days ago, so they are overdue. */
    @SuppressWarnings("unchecked")
    static void termsDueDaysAgo(User user, int terms, int days) {
        Map<String, Object> contract = user.contracts.get(0);
        List<String> dates = new ArrayList<>();
        for (Object row : (List<Object>) contract.get("repayList")) {
            dates.add(((String) ((Map<String, Object>) row).get("repayDate")).replace("-", ""));
        }
        for (int i = 0; i < terms; i++) {
            dates.set(i, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - (days + 31L * (terms - 1 - i)) * 86400000L)));
        }
        contract.put("repayDates", new CopyOnWriteArrayList<>(dates));
    }

    static Map<String, Object> card(User user, String number, String bankCode, String bankName, String mobile, boolean isDefault) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankCardNo", number);
        card.put("bankName", bankName);
        card.put("bankCode", bankCode);
        card.put("cardType", "借记卡");
        card.put("bankCardMobile", mobile);
        card.put("isDefault", isDefault ? "1" : "0");
        user.bankCards.add(card);
        return card;
    }

    static String post(BackendServer server, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            byte[] body = new byte[8192];
            int n = in.read(body);
            return new String(body, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        }
    }

    /** The texts of each row a list shows (visible TextViews, joined by '|'). */
    static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            if (sb.length() > 0) {
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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

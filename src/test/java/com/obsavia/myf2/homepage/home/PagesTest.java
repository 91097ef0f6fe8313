/*
 * Checks screens that open from an intent alone: the message centre reached from the home tab's
 * mail icon, and WebViewActivity with an absolute URL or an agreement path on the backend. It also
 * covers the event, notice and management pages, and PollService. Each test gets a fresh
 * BackendServer and the bundled common config in AppPreferences. For agreements, fetch replays the
 * WebView's last load, headers included, over HttpURLConnection and returns the HTML the backend
 * renders from the user's applications and cards. PollService's broadcasts are read from the
 * application shadow in the order sent.
 */
package com.obsavia.myf2.homepage.home;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.homepage.home.activity.ManagementActivty;
import com.obsavia.myf2.homepage.home.activity.PollService;
import com.obsavia.myf2.homepage.management.manageActivity;
import com.obsavia.myf2.message.activity.EventAct;
import com.obsavia.myf2.message.activity.InformAct;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre, the H5 page screen with the agreements the stand-in renders, and the pages
 * and service that nothing in the app starts (they open by intent).
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_content)).getText().toString();
    }

    /** What the WebView would be sent for its last load. */
    private static String fetch(WebView web) throws IOException {
        // Opens the last loaded URL and copies each extra header, such as Authorization, so the
        // backend sees what the WebView would send.
        HttpURLConnection http = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            http.setRequestProperty(header.getKey(), header.getValue());
        }
        // The content type must be HTML; the assert message shows the type received.
        assertTrue(http.getContentType(), http.getContentType().startsWith("text/html"));
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the header names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void mailOfTheHomeTabOpensTheMessageCentrePage() {
        Host.signIn(server, "13800000021", "secret1", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTabTest.quiet();
        main.findViewById(R.id.mail).performClick();
        // follow(1000) takes the activity the mail click started.
        Activity box = Host.follow(1000);
        assertTrue(box instanceof MessageBoxAct);
        assertEquals("消息中心", title(box));
        // The expected URL is the config's h5_base_url plus introduce_app_url, with the token as
        // the app parameter.
        String expected = AppPreferences.getInstance().getCommonConfig().commons.h5_base_url
                + AppPreferences.getInstance().getCommonConfig().commons.introduce_app_url
                + "?app=" + AppPreferences.getInstance().getToken();
        assertEquals(expected, shadowOf((WebView) box.findViewById(R.id.wv_details_webview)).getLastLoadedUrl());
    }

    @Test
    public void absoluteUrlIsLoadedAsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "https://app.example/h5/introduce-func.html");
        intent.putExtra("title", "功能介绍");
        // An absolute url on an intent with no type is loaded unchanged and with no extra headers.
        Activity page = Host.open(intent);
        assertEquals("功能介绍", title(page));
        WebView web = (WebView) page.findViewById(R.id.wv_webview);
        assertEquals("https://app.example/h5/introduce-func.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
    }

    @Test
    public void agreementsAreRenderedByTheBackendFromWhatItHolds() throws Exception {
        User user = Host.signIn(server, "13800000022", "secret1", true);
        // Plain maps with only a few fields, not the full records CheckData builds.
        Map<String, Object> loan = new HashMap<>();
        loan.put("loanApplySerialNo", "L20240001");
        loan.put("loanAmount", "6000");
        loan.put("loanTerm", "12");
        user.applications.add(loan);
        Map<String, Object> card = new HashMap<>();
        card.put("bankCardNo", "6222020200112233");
        card.put("bankName", "工商银行");
        user.bankCards.add(card);

        // Each case is a path, an extra's key and value, and a text the HTML must contain; the
        // login agreement takes no extra.
        String[][] cases = {
                {"/showLoginProtocol", null, null, "用户注册协议"},
                {"/rest/showProtocol", "loanApplySerialNo", "L20240001", "6000"},
                {"/rest/showAutoDebitProtocol", "bankCardNo", "6222020200112233", "尾号2233"},
                {"/rest/showAuthorizedProtocol", "loanApplySerialNo", "L20240001", "张三"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
            // With the agreement type the path is loaded from the backend: baseUrl plus path, plus
            // ?key=value when an extra is given, sent with a Bearer token header.
            intent.setType("agreement");
            intent.putExtra("url", c[0]);
            intent.putExtra("title", "协议");
            if (c[1] != null) {
                intent.putExtra(c[1], c[2]);
            }
            WebView web = (WebView) Host.open(intent).findViewById(R.id.wv_webview);
            assertEquals(server.baseUrl() + c[0] + (c[1] == null ? "" : "?" + c[1] + "=" + c[2]), shadowOf(web).getLastLoadedUrl());
            assertEquals("Bearer " + AppPreferences.getInstance().getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
            String html = fetch(web);
            // The failure message names the path and shows the whole HTML.
            assertTrue(c[0] + ": " + html, html.contains(c[3]));
        }
    }

    @Test
    public void pagesNothingStartsOpenByIntent() {
        // Built straight from their classes; each must set its title or stay open.
        assertEquals("活动", title(Robolectric.buildActivity(EventAct.class).setup().get()));
        assertEquals("通知", title(Robolectric.buildActivity(InformAct.class).setup().get()));
        assertFalse(Robolectric.buildActivity(ManagementActivty.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(manageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void pollServiceBroadcastsOfflineThenOnlineEveryFifthStart() {
        // Only create() runs; onStart is then called by hand with start ids 1 to 10.
        PollService service = Robolectric.buildService(PollService.class).create().get();
        for (int start = 1; start <= 10; start++) {
            service.onStart(new Intent(), start);
            // Copied into a final local for the lambda; start / 5 gives 0 broadcasts for starts
            // 1–4, 1 for 5–9 and 2 at 10.
            final int expected = start / 5;
            // Fails if the count does not reach the expected value within 2000.
            assertTrue(Host.waitFor(() -> broadcasts().size() == expected, 2000));
            Host.sleep(20);
        }
        List<Intent> sent = broadcasts();
        // The first broadcast shows the network error and the second clears it; each
        // getBooleanExtra default is the opposite of the expected value, so a missing extra fails
        // the assert.
        assertEquals(BaseActivity.ERROR_BROADCAST_ACTION, sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra(BaseActivity.SHOW_NETWORK_ERROR_EXTRA, false));
        assertFalse(sent.get(1).getBooleanExtra(BaseActivity.SHOW_NETWORK_ERROR_EXTRA, true));
        assertTrue(TempDirs.isTest);
    }

    private static List<Intent> broadcasts() {
        // Every broadcast the application sent, in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }
}

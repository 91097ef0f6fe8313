/*
 * Opens MainActivity's home tab under Robolectric against a fresh BackendServer, with the common
 * config preloaded into AppPreferences before each test. After the activity is built, quiet waits
 * until OkHttp's dispatcher runs no calls and then drains the main looper, so answers have reached
 * the views before any assert. Expected values come from HomeHandlers' served data and config
 * asset, so the tests follow whatever those hold. Started activities are taken from
 * Host.nextStarted, and sign-in and authentication state is changed through Host.signIn and
 * AppPreferences between clicks.
 */
package com.obsavia.myf2.homepage.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.AuthActivity;
import com.obsavia.myf2.auth.BetweenActivity;
import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.h5.EmptyWebActivity;
import com.obsavia.myf2.homepage.home.activity.BigApplicanceActivity;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.homepage.home.activity.MeiyifenActivity;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.HomeHandlers;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.widget.AutoTextView;
import com.obsavia.myf2.widget.convenionsbanner.ConvenientBanner;
import com.obsavia.myf2.widget.convenionsbanner.adapter.LoopPagerAdapter;
import com.obsavia.myf2.widget.convenionsbanner.view.CBLoopViewPager;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab of MainActivity against the backend stand-in: portal banners and news, the unread
 * mail icon, the intro rows, the credit-test entry with its JS bridge, and the fragment's
 * login/authentication gate.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test, stopped in tearDown.
        server = Host.startBackend();
        // What WelcomeActivity leaves when it falls back to the bundled config.
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets every request in flight answer and its callback run on the main thread. */
    static void quiet() {
        // The dispatcher of the app's shared OkHttp client; only its running calls are counted.
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // The network is waited for first and the looper idled after: idling earlier would leave
        // the answers' callbacks unrun.
        assertTrue("network idle", Host.waitFor(() -> dispatcher.runningCallsCount() == 0, 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void auth(String identity, String face) {
        // Stores the identity and face flags in AppPreferences; the gate test sets "1" and "0" to
        // move the credit-test click from AuthActivity to BetweenActivity.
        IsAuthedInfo.DataBean auth = new IsAuthedInfo.DataBean();
        auth.identityValidation = identity;
        auth.faceValidation = face;
        AppPreferences.getInstance().setAuthed(auth);
    }

    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs right after setup, so any requests started while the activity was built have
        // answered.
        quiet();
        return main;
    }

    private static String msg(JsonObject group, int i) {
        // Reads news[i].msg of a product group.
        return group.getAsJsonArray("news").get(i).getAsJsonObject().get("msg").getAsString();
    }

    /**
     * The news line's text: the switcher's text view that holds one (Robolectric's switcher shadow
     * keeps its own index, so the displayed child is not the one set).
     */
    private static String shown(AutoTextView news) {
        String text = "";
        // Every child's text is joined; this relies on only one child holding text, so the empty
        // one adds nothing.
        for (int i = 0; i < news.getChildCount(); i++) {
            text += ((TextView) news.getChildAt(i)).getText();
        }
        return text;
    }

    @Test
    public void homeTabShowsPortalBannersNewsCreditTestAndUnreadMail() throws Exception {
        User user = Host.signIn(server, "13800000001", "secret1", true);
        // An unread notification makes the mail icon show its unread drawable.
        HomeHandlers.addMessage(user, HomeHandlers.KIND_NOTIFICATION, "您的申请已受理");
        MainActivity main = openHome();

        // Expected news texts come from the HEAS group of the served product groups, not from
        // literals.
        JsonObject group = HomeHandlers.serverData(HomeHandlers.PRODUCT_GROUPS).getAsJsonObject("HEAS");
        AutoTextView news = (AutoTextView) main.findViewById(R.id.scrolltext);
        assertEquals(msg(group, 0), shown(news));

        ConvenientBanner banner = (ConvenientBanner) main.findViewById(R.id.convenientBanner);
        // The banner's first child is its loop pager; getRealCount is compared with the number of
        // served banner entries.
        LoopPagerAdapter pages = (LoopPagerAdapter) ((CBLoopViewPager) banner.getChildAt(0)).getAdapter();
        int served = HomeHandlers.asset(HomeHandlers.COMMON_CONFIG).getAsJsonObject("data").getAsJsonObject("commons")
                .getAsJsonArray("sig_arr_main_banner_json_shouye").size();
        assertEquals(served, pages.getRealCount());
        // The same banner list must also be saved into AppPreferences.
        assertEquals(served, AppPreferences.getInstance().getHomePageRes().getMain_banner_shouye().size());

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_credit_test).getVisibility());
        ImageView mail = (ImageView) main.findViewById(R.id.mail);
        assertEquals(R.drawable.message_unread, shadowOf(mail.getDrawable()).getCreatedFromResId());

        // The news line turns to the next text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(msg(group, 1), shown(news));
    }

    @Test
    public void introRowsOpenTheProductPages() {
        MainActivity main = openHome();
        ListView rows = (ListView) main.findViewById(R.id.listview);
        // The bundled config holds two intro entries.
        assertEquals(2, rows.getAdapter().getCount());

        // A row view is built through the adapter and handed to performItemClick, which calls the
        // list's item click listener with it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(MeiyifenActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // Row 0 clears isFromDajiadian and row 1 sets it.
        assertFalse(AppPreferences.getInstance().isFromDajiadian());

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(BigApplicanceActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isFromDajiadian());
    }

    @Test
    public void introIconsOpenTheirRowsPage() {
        MainActivity main = openHome();
        ListView rows = (ListView) main.findViewById(R.id.listview);
        // Icons are clicked 1 then 0, the reverse of the row test, so the flag is seen turning
        // both true and false.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_title).performClick();
        assertEquals(BigApplicanceActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isFromDajiadian());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_title).performClick();
        assertEquals(MeiyifenActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertFalse(AppPreferences.getInstance().isFromDajiadian());
    }

    @Test
    public void introListShowsAConfigOfOneEntry() throws Exception {
        JsonObject config = HomeHandlers.asset(HomeHandlers.COMMON_CONFIG);
        // The second entry is removed and the config saved before the activity is built, so the
        // list is made from one entry.
        config.getAsJsonObject("data").getAsJsonObject("commons").getAsJsonArray("sig_arr_homepage_introduce_json").remove(1);
        AppPreferences.getInstance().setCommonConfig(config.toString());
        MainActivity main = openHome();
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /** A tab screen that gives each tab a view of its own. */
    public static class OwnTabViews extends MainActivity {
        @Override
        protected View createTabView(int position) {
            return new TextView(this);
        }
    }

    @Test
    public void tabsOfTheirOwnViewAreSelected() {
        // quiet follows setup here too, so selection is checked after the network has answered.
        MainActivity main = Robolectric.buildActivity(OwnTabViews.class).setup().get();
        quiet();
        LinearLayout tabs = main.tabContainer;
        assertTrue(tabs.getChildAt(0).isSelected());
        // Selecting tab 2 must clear tab 0, so only one tab is selected at a time.
        tabs.getChildAt(2).performClick();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void creditTestOpensThePageWithTokenBlackBoxAndBridge() throws Exception {
        // Signed in, so a token exists for the extra and the URL.
        Host.signIn(server, "13800000002", "secret1", true);
        MainActivity main = openHome();
        main.findViewById(R.id.ll_credit_test).performClick();
        Intent started = Host.nextStarted();
        assertEquals(EmptyWebActivity.class.getName(), started.getComponent().getClassName());
        String token = AppPreferences.getInstance().getToken();
        assertEquals(token, started.getStringExtra(EmptyWebActivity.EXTRA_TOKEN));
        String blackBox = started.getStringExtra(EmptyWebActivity.EXTRA_BLACK_BOX);
        // Must be non-empty, since the bridge's answer is checked for it further down.
        assertFalse(blackBox.isEmpty());

        Activity page = Host.open(started);
        WebView web = (WebView) page.findViewById(R.id.wv_empty_web);
        // The page's URL carries the token as its app parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?app=" + token));
        Object bridge = shadowOf(web).getJavascriptInterface("Native");
        // The bridge registered as Native is reached by reflection; setAccessible lets the call
        // through even if its class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);

        // Each call takes a method name, JSON arguments and a callback id; idling the main looper
        // runs whatever the call posted, and the answer is read from the last evaluated
        // JavaScript.
        call.invoke(bridge, "getInfo", "{}", "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        // getInfo's answer must name cb1 and carry the black box.
        assertTrue(answer, answer.contains("\"cb1\"") && answer.contains(blackBox));

        // showToast shows the msg field and still answers its callback.
        call.invoke(bridge, "showToast", "{\"msg\":\"hi\"}", "cb2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("hi"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"cb2\""));

        // returnApp closes the page.
        call.invoke(bridge, "returnApp", "{}", "cb3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void fragmentGateSendsToLoginAuthOrFaceCheck() {
        MainActivity main = openHome();
        View creditTest = main.findViewById(R.id.ll_credit_test);
        // Not signed in, the click goes to LoginActivity.
        creditTest.performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // After a sign-in with false, the same view goes to AuthActivity, so the gate reads state
        // at click time, not at creation.
        Host.signIn(server, "13800000003", "secret1", false);
        creditTest.performClick();
        assertEquals(AuthActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // With identity "1" and face "0" it goes to BetweenActivity, and nothing else is started
        // after it.
        auth("1", "0");
        creditTest.performClick();
        assertEquals(BetweenActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertNull(Host.nextStarted());
    }
}

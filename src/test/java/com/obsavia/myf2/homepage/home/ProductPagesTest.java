/*
 * Drives the Meiyifen and big-appliance product pages under Robolectric against a local backend
 * server that is started for each test. The tests check what the pages render from the cached
 * common config and from the product group the server serves, and which activity each tap starts
 * with which extras. setUp starts the server, loads the common config asset into AppPreferences,
 * and reads back both the parsed commons and the raw HEAS group, so every expected value comes
 * from the same data the pages read. Each test opens a page through open, taps its views, then
 * drains the started intents in order through started; tearDown stops the server.
 */
package com.obsavia.myf2.homepage.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.auth.AuthActivity;
import com.obsavia.myf2.auth.BetweenActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.dialog.MessageDialog;
import com.obsavia.myf2.homepage.home.activity.BigApplicanceActivity;
import com.obsavia.myf2.homepage.home.activity.MeiyifenActivity;
import com.obsavia.myf2.homepage.home.bean.CommonConfigInfo;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.login.LoginActivity;
import com.obsavia.myf2.message.activity.MessageBoxAct;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.HomeHandlers;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.widget.convenionsbanner.ConvenientBanner;
import com.obsavia.myf2.widget.convenionsbanner.view.CBLoopViewPager;
import com.obsavia.myf2.widget.dialog.HalfRuleDialog;
import com.obsavia.myf2.widget.dialog.ZeroRuleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The two product pages opened from the home tab (Meiyifen and big appliances) against the
 * backend stand-in: banners and tiles, apply through the gate and /rest/user/business, calculator
 * and mail, the threshold, rule dialogs and the error view with retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest {
    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private BackendServer server;
    /**
     * Parsed from the same asset the pages read, so the banner and tile titles expected below
     * follow that asset.
     */
    private CommonConfigInfo.DataBean.CommonsBean commons;
    /** The stand-in's product group, as it serves it. */
    private JsonObject group;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
        commons = AppPreferences.getInstance().getCommonConfig().commons;
        // The expected finance codes, active flag and threshold are all read from this one group.
        group = HomeHandlers.serverData(HomeHandlers.PRODUCT_GROUPS).getAsJsonObject("HEAS");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the activity through its full create, start and resume setup, then calls
     * HomeTabTest.quiet before returning, as the tests also do after taps that reach the backend.
     */
    private static <T extends android.app.Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        HomeTabTest.quiet();
        return activity;
    }

    /**
     * Returns the finance code of the item at the given index in the group's items array: index 0
     * is expected on the half apply button, index 1 on the zero apply and zero calculator buttons.
     */
    private String financeCode(int item) {
        return group.getAsJsonArray("items").get(item).getAsJsonObject().get("financeCode").getAsString();
    }

    /**
     * Returns the active flag of the first newHotSale entry, which the Meiyifen apply and the zero
     * apply are expected to carry and the half apply is not.
     */
    private String activeFlag() {
        return group.getAsJsonArray("newHotSale").get(0).getAsJsonObject().get("activeflag").getAsString();
    }

    /**
     * Takes the next started intent from Host and fails if it targets another class. A null intent
     * would throw here on getComponent, so tests that expect no start use
     * assertNull(Host.nextStarted()) instead.
     */
    private static Intent started(Class<?> type) {
        Intent intent = Host.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void meiyifenShowsBannerAndTilesAndAppliesForAnAuthenticatedUser() {
        // The last argument is true here, and with it the apply goes straight to the instalment
        // screen; the gate test below passes false and is sent to AuthActivity instead.
        Host.signIn(server, "13800000011", "secret1", true);
        MeiyifenActivity page = open(MeiyifenActivity.class);
        assertEquals(commons.sig_arr_main_banner_json_ios.get(0).title, text(page, R.id.banner_text1));
        assertEquals(commons.sig_arr_product_introduce_json.get(2).title, text(page, R.id.icon3text1));
        // The banner's first child is its loop pager. Moving it one page forward without animation
        // must switch both banner texts to the second banner entry.
        CBLoopViewPager pager = (CBLoopViewPager) ((ConvenientBanner) page.findViewById(R.id.convenientBanner)).getChildAt(0);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertEquals(commons.sig_arr_main_banner_json_ios.get(1).title, text(page, R.id.banner_text1));
        assertEquals(commons.sig_arr_main_banner_json_ios.get(1).content, text(page, R.id.banner_text2));

        // The apply waits for quiet before its intent is read. Meiyifen passes the active flag and
        // an empty finance code.
        page.findViewById(R.id.rl_apply).performClick();
        HomeTabTest.quiet();
        Intent apply = started(InstallForAppliancesActivity.class);
        assertEquals(activeFlag(), apply.getStringExtra("activeFlag"));
        assertEquals("", apply.getStringExtra("financeCode"));

        page.findViewById(R.id.calculator).performClick();
        started(LoanCounterActivity.class);
        page.findViewById(R.id.mail).performClick();
        // The mail URL is h5_base_url plus introduce_app_url, followed by ?app= and the token that
        // signIn stored.
        assertEquals(commons.h5_base_url + commons.introduce_app_url + "?app=" + AppPreferences.getInstance().getToken(),
                started(MessageBoxAct.class).getStringExtra("url"));
    }

    @Test
    public void meiyifenApplyShowsTheRefusalOfTheBackend() {
        // A pending application in state U on this user makes the backend refuse the apply. The
        // page must show that refusal in a MessageDialog, start nothing, and leave the button
        // enabled for another try.
        User user = Host.signIn(server, "13800000012", "secret1", true);
        Map<String, Object> pending = new HashMap<>();
        pending.put("loanApplySerialNo", "A0001");
        pending.put("applyState", "U");
        user.applications.add(pending);
        MeiyifenActivity page = open(MeiyifenActivity.class);
        page.findViewById(R.id.rl_apply).performClick();
        HomeTabTest.quiet();
        assertNull(Host.nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        assertEquals("您有一笔申请正在处理中，请勿重复申请", ((TextView) dialog.findViewById(R.id.alert_list)).getText().toString());
        assertTrue(page.findViewById(R.id.rl_apply).isEnabled());
    }

    @Test
    public void meiyifenShowsTheTilesOfAConfigWithoutBanners() throws Exception {
        JsonObject config = HomeHandlers.asset(HomeHandlers.COMMON_CONFIG);
        // Only the banner list is emptied, so this checks that the tiles still fill when there is
        // no banner; commons still holds the asset's tiles, which this config keeps.
        config.getAsJsonObject("data").getAsJsonObject("commons").add("sig_arr_main_banner_json_ios", new JsonArray());
        AppPreferences.getInstance().setCommonConfig(config.toString());
        MeiyifenActivity page = open(MeiyifenActivity.class);
        assertEquals(commons.sig_arr_product_introduce_json.get(2).title, text(page, R.id.icon3text1));
    }

    @Test
    public void meiyifenMailWithoutCommonsOpensNothing() {
        Host.signIn(server, "13800000015", "secret1", true);
        // This config has a data object but no commons, and the mail tap must then neither start
        // an activity nor finish the page.
        AppPreferences.getInstance().setCommonConfig("{\"state\":0,\"data\":{\"version\":\"1\"}}");
        MeiyifenActivity page = open(MeiyifenActivity.class);
        page.findViewById(R.id.mail).performClick();
        assertNull(Host.nextStarted());
        assertFalse(page.isFinishing());
    }

    @Test
    public void activityGateSendsToLoginAuthOrFaceCheck() {
        // Each step adds one condition. Without sign-in the tap goes to login; signed in with the
        // flag false it goes to auth; after HomeTabTest.auth with these values it goes to
        // BetweenActivity. The final null shows that no extra start is left over.
        MeiyifenActivity page = open(MeiyifenActivity.class);
        View apply = page.findViewById(R.id.rl_apply);
        apply.performClick();
        started(LoginActivity.class);

        Host.signIn(server, "13800000013", "secret1", false);
        apply.performClick();
        started(AuthActivity.class);

        HomeTabTest.auth("1", "0");
        apply.performClick();
        started(BetweenActivity.class);
        assertNull(Host.nextStarted());
    }

    @Test
    public void bigAppliancesShowsThresholdRulesAndAppliesWithFinanceCodes() {
        Host.signIn(server, "13800000014", "secret1", true);
        BigApplicanceActivity page = open(BigApplicanceActivity.class);
        // The threshold from the group appears inside the require label, and the content block is
        // visible once the group has loaded.
        assertTrue(text(page, R.id.require).contains(group.get("threshold").getAsString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.all_big_linear).getVisibility());

        // Each rule area opens its own dialog type.
        page.findViewById(R.id.half_relative).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HalfRuleDialog);
        page.findViewById(R.id.zero_relative).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZeroRuleDialog);

        // The half apply carries item 0's finance code, no activeFlag extra, and isFromDajiadian
        // set to true.
        page.findViewById(R.id.half_apply).performClick();
        HomeTabTest.quiet();
        Intent half = started(InstallForAppliancesActivity.class);
        assertEquals(financeCode(0), half.getStringExtra("financeCode"));
        assertFalse(half.hasExtra("activeFlag"));
        assertTrue(half.getBooleanExtra("isFromDajiadian", false));

        // The zero apply carries item 1's finance code and the active flag as well.
        page.findViewById(R.id.zero_apply).performClick();
        HomeTabTest.quiet();
        Intent zero = started(InstallForAppliancesActivity.class);
        assertEquals(financeCode(1), zero.getStringExtra("financeCode"));
        assertEquals(activeFlag(), zero.getStringExtra("activeFlag"));

        // The zero calculator passes whichbutton zero, item 1's finance code and a lower-case
        // isfromdajiadian key, unlike the isFromDajiadian key the apply intents use.
        page.findViewById(R.id.zero_caculate_image).performClick();
        Intent calculator = started(LoanCounterActivity.class);
        assertEquals("zero", calculator.getStringExtra("whichbutton"));
        assertEquals(financeCode(1), calculator.getStringExtra("financeCode"));
        assertTrue(calculator.getBooleanExtra("isfromdajiadian", false));
    }

    @Test
    public void bigAppliancesShowsTheErrorViewAndRetries() {
        // Port 1 on loopback is not the server, so the first load fails and the page shows the
        // error view in place of the content.
        AppPreferences.getInstance().setBaseUrl("http://127.0.0.1:1");
        BigApplicanceActivity page = open(BigApplicanceActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.all_big_linear).getVisibility());

        // Pointing the base URL back at the server before tapping ok lets the retry load the group
        // and swap the two views back.
        AppPreferences.getInstance().setBaseUrl(server.baseUrl());
        page.findViewById(R.id.ok).performClick();
        HomeTabTest.quiet();
        assertEquals(View.GONE, page.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.all_big_linear).getVisibility());
        assertTrue(text(page, R.id.require).contains(group.get("threshold").getAsString()));
    }
}

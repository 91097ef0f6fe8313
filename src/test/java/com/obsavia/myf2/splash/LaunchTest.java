/*
 * Each test starts a backend, uses the shared AppPreferences instance to seed or read the stored
 * config sets, then builds the launch or main activity and follows the activities it starts.
 * Network answers arrive off the main thread. Checks therefore either poll the preferences or call
 * quiet, which waits for running calls to end and then runs the callbacks queued on the main
 * looper.
 */
package com.obsavia.myf2.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.utils.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch: WelcomeActivity syncs the config sets with the backend stand-in (or falls back to
 * the bundled assets), the guide shows on a first start only, then the main tabs, where the
 * "tab_index" extra picks the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private BackendServer server;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        prefs = AppPreferences.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a bundled asset as text, to compare with what was stored.
     */
    private static String asset(String name) {
        return FileUtils.readAsset(RuntimeEnvironment.getApplication(), name);
    }

    /** Waits for the answers in flight and their callbacks. */
    private static void quiet() {
        // Running calls are counted on the shared client's dispatcher. Idling the main looper
        // afterwards runs the callbacks those calls posted.
        okhttp3.Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        assertTrue("network idle", Host.waitFor(() -> dispatcher.runningCallsCount() == 0, 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartStoresServedConfigThenGuideThenTabs() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Polled until every set is stored and the active-city list is non-empty.
        assertTrue("configs stored", Host.waitFor(() -> prefs.getCommonConfig() != null && prefs.getMessageConfig() != null
                && prefs.getCityList() != null && !prefs.getActiveCitys().isEmpty(), 10000));
        // All three flags are false, so every set came from the backend and none from the assets.
        assertFalse(prefs.isReadFromLocal() || prefs.isMessageInfoFromLocal() || prefs.isCityFromLocal());
        assertTrue(prefs.getCommonConfig().commons.h5_base_url.startsWith("http"));
        assertTrue(prefs.getMessageConfig().messages.myf_bank_card_mobile_content.length() > 0);
        assertEquals("北京市", prefs.getCityList().cityList.get(0).name);
        HaveCityModel active = GsonUtils.fromJson(prefs.getActiveCitys(), HaveCityModel.class);
        assertEquals("北京市", active.getData().getCityList().get(0).getCityName());

        Activity guide = Host.follow(10000);
        assertTrue(guide instanceof SplashActivity);
        assertFalse(guide.isFinishing());
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager);
        // Four guide pages; the apply button is tapped on the last one.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_apply).performClick();
        // Finishing the guide sets the isFirstRun flag.
        assertTrue("guide done", prefs.isFirstRun());
        assertTrue(guide.isFinishing());

        Activity main = Host.follow(1000);
        assertTrue(main instanceof MainActivity);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.tab_container)).getChildCount());
        // Three tabs, and with no tab_index the first is selected.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.fragment_activity_pager)).getCurrentItem());
    }

    /**
     * A later start skips the guide. A stored set is fetched again when it came from the bundled
     * assets or its version differs from the served one, and kept when it is current.
     */
    @Test
    public void secondStartRefetchesOnlyStaleConfigAndSkipsGuide() {
        // Marks the guide as already seen.
        prefs.setFirstRun(true);
        prefs.setCommonConfig("{\"state\":0,\"data\":{\"version\":\"1\"}}");
        // Common config is flagged as taken from the assets, messages carry version 0, and the
        // city list carries version 1 with a marker province.
        prefs.setReadFromLocal(true);
        prefs.setMessageConfig("{\"state\":0,\"data\":{\"version\":\"0\"}}");
        prefs.setCityList("{\"state\":0,\"data\":{\"version\":\"1\",\"cityList\":[{\"name\":\"测试省\",\"code\":\"1\"}]}}");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity guide = Host.follow(10000);
        // Lets the fetches finish before the stored sets are read.
        quiet();
        assertTrue(prefs.getCommonConfig().commons != null);
        assertFalse(prefs.isReadFromLocal());
        // The message set was fetched again because its version 0 differed from the served one.
        assertEquals("1", prefs.getMessageConfig().version);
        assertTrue(prefs.getMessageConfig().messages != null);
        // The city list kept its marker row, so its version matched and it was not fetched.
        assertEquals("测试省", prefs.getCityList().cityList.get(0).name);

        assertTrue(guide instanceof SplashActivity);
        assertTrue(guide.isFinishing());
        // The guide activity starts but finishes at once without building pages.
        assertNull("no guide pages", ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter());
        assertTrue(Host.follow(1000) instanceof MainActivity);
    }

    @Test
    public void standInDownUsesBundledAssets() {
        // With the backend stopped, every request fails.
        server.stop();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue("assets stored", Host.waitFor(() -> prefs.isReadFromLocal() && prefs.isMessageInfoFromLocal()
                && prefs.isCityFromLocal(), 10000));
        // The raw asset text is stored unchanged under each key.
        assertEquals(asset("commonconfig.txt"), prefs.getString("commonConfig"));
        assertEquals(asset("messageinfo.txt"), prefs.getString("messageConfig"));
        assertEquals(asset("allcity.txt"), prefs.getString("citylist"));
        assertTrue(prefs.getCommonConfig().commons.h5_base_url.startsWith("http"));
        // No active-city list comes from the assets, so it reads as an empty string.
        assertEquals("", prefs.getActiveCitys());
        assertTrue(Host.follow(10000) instanceof SplashActivity);
    }

    /**
     * A launch screen left before its delay opens no guide; one left and brought back opens it
     * once.
     */
    @Test
    public void guideOpensOnceAndNotAfterTheLaunchScreenIsLeft() {
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Left before its delay runs out.
        left.pause().stop();
        // A second launch screen, left and then brought back.
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().restart().resume();

        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null, 5000));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        // Waits another 2.5 s to see that no second start follows.
        Host.settle(2500);
        assertNull(Host.nextStarted());
        // The first launch screen, left early, is not finished by its delay.
        assertFalse(left.get().isFinishing());
    }

    /**
     * "tab_index" picks the tab when the activity is created and when it is brought back with a
     * new intent; an index past the last tab picks the first.
     */
    @Test
    public void tabIndexExtraPicksTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(intent).putExtra("tab_index", 2)).setup();
        MainActivity main = controller.get();
        assertSelected(main, 2);

        // A new intent on the running activity selects the tab again.
        controller.newIntent(new Intent(intent).putExtra("tab_index", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertSelected(main, 1);

        // Index 3 is past the last of the three tabs, so the first is picked.
        controller.newIntent(new Intent(intent).putExtra("tab_index", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertSelected(main, 0);
    }

    /**
     * The pager's page must equal the index, and among the tab views only that tab may be
     * selected.
     */
    private static void assertSelected(MainActivity main, int index) {
        assertEquals(index, ((ViewPager) main.findViewById(R.id.fragment_activity_pager)).getCurrentItem());
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals("tab " + i + " selected", i == index, tabs.getChildAt(i).isSelected());
        }
    }
}

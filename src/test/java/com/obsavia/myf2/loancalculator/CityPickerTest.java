/*
 * Exercises city selection for the loan calculator under Robolectric. It covers the full picker
 * list with its letter bar and search, the select-city grid, and how the calculator and the picker
 * behave when the cached active-city answer has no data or the city list request fails. It also
 * checks that a destroyed picker ignores a location that arrives later. Location comes from a
 * system property read by AMapLocationClient, set per test and cleared in tearDown. A test can
 * register the instance on the default EventBus so that onEvent captures the City a screen posts;
 * tearDown unregisters it. The static helpers are shared with other tests.
 */
package com.obsavia.myf2.loancalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.loancalculator.activty.SelecCityActivity;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.loancalculator.citypicker.activity.CityPickerActivity;
import com.obsavia.myf2.loancalculator.citypicker.sections.LetterIndexHelper;
import com.obsavia.myf2.server.Answer;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static com.obsavia.myf2.Host.text;
import static com.obsavia.myf2.loancalculator.LoanCalculatorTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker and the select city grid: active cities from the stand-in, search, letter
 * index, and the picked city going back to the calculator.
 */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {
    private BackendServer server;
    /**
     * The last City received through onEvent, set only while this instance is registered.
     */
    private HaveCityModel.City posted;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        server.stop();
    }

    /**
     * Called by EventBus, through its onEvent naming convention, whenever a City is posted.
     */
    public void onEvent(HaveCityModel.City city) {
        posted = city;
    }

    @Test
    public void pickedCityGoesBackToTheCalculator() {
        // No location: the calculator waits for a city to be picked.
        Activity counter = Robolectric.buildActivity(LoanCounterActivity.class).setup().get();
        // With no location property set, the calculator shows 失败 in its city field and a dialog,
        // which is dismissed before the select icon is tapped.
        assertTrue(Host.waitFor(() -> "失败".equals(text(counter, R.id.origion)), 10000));
        ShadowDialog.getLatestDialog().dismiss();
        counter.findViewById(R.id.select_icon).performClick();
        // The started intent is kept so that the picker's result can be delivered back against it.
        Intent started = Host.nextStarted();
        Activity picker = Host.open(started);
        ListView all = (ListView) picker.findViewById(R.id.listview_all_city);
        // The wait ends once the adapter holds the 7 entries expected from the server's list.
        assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 7, 10000));

        // The letter bar jumps to the first city of the touched letter's section; a letter
        // without cities leaves the list where it is.
        touchLetter(picker, 'H');
        assertEquals(3, all.getSelectedItemPosition());
        assertEquals("杭州市", ((HaveCityModel.City) all.getAdapter().getItem(3)).getCityName());
        // Touching A, which has no cities, keeps the selection at 3.
        touchLetter(picker, 'A');
        assertEquals(3, all.getSelectedItemPosition());

        // A search without a match shows the empty view; one by pinyin finds the city.
        EditText search = (EditText) picker.findViewById(R.id.et_search);
        ListView results = (ListView) picker.findViewById(R.id.listview_search_result);
        // xizang matches nothing and shows the empty view; Hang matches only Hangzhou by pinyin,
        // and tapping that single result finishes the picker with it.
        search.setText("xizang");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        search.setText("Hang");
        assertEquals(View.GONE, picker.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals("杭州市", shadowOf(picker).getResultIntent().getStringExtra("mCity"));
        // Hands the picker's result code and intent to the calculator through its shadow, as the
        // answer to the intent it started.
        shadowOf(counter).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("杭州市", text(counter, R.id.origion));
        // The city code came through the event bus: the terms are Hangzhou's.
        assertTermsOffered(counter, "6期", "12期");
    }

    @Test
    public void locatedCityWithACachedAnswerWithoutData() {
        // A state 1 answer that carries only a message and no data; it is cached as the active
        // cities before each screen opens.
        String noData = "{\"state\":1,\"showMessage\":\"系统繁忙\"}";
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "22.5431,114.0579,深圳市");
        AppPreferences.getInstance().setActiveCitys(noData);
        Activity counter = Robolectric.buildActivity(LoanCounterActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> "深圳市".equals(text(counter, R.id.origion)), 10000));
        // Shenzhen's terms of 6, 9 and 12 show that the located city was matched even though the
        // cache had no data.
        assertTermsOffered(counter, "6期", "9期", "12期");

        // The bad answer is cached again, because the calculator replaced it, so the picker has to
        // fetch the list for itself too.
        AppPreferences.getInstance().setActiveCitys(noData);
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> "深圳市".equals(text(picker, R.id.locate_city)), 10000));
        ListView all = (ListView) picker.findViewById(R.id.listview_all_city);
        assertTrue(Host.waitFor(() -> all.getAdapter().getCount() == 7, 10000));
        // The stand-in's list replaced the bad cache, so the next screen reads it.
        Activity grid = Robolectric.buildActivity(SelecCityActivity.class).setup().get();
        // The grid is read right after creation, with no wait, because it takes the list the
        // picker cached.
        assertEquals(7, ((GridView) grid.findViewById(R.id.gridview_hotcity)).getAdapter().getCount());
    }

    @Test
    public void aFailedCityListIsNeitherCachedNorShown() {
        // Every city list request now fails with the busy message; the located city still shows,
        // but nothing is cached or listed.
        server.get("/cities/event", ex -> Answer.fail(BackendServer.STATE_FAILED, "系统繁忙"));
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "39.9087,116.3975,北京市");
        Activity counter = Robolectric.buildActivity(LoanCounterActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> "系统繁忙".equals(Host.lastToast()), 10000));
        assertEquals("北京市", text(counter, R.id.origion));
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class).setup().get();
        // Waits for the picker's request to end and its answer to be handled before the empty
        // adapter is read.
        answered();
        assertEquals(0, ((ListView) picker.findViewById(R.id.listview_all_city)).getAdapter().getCount());
        Activity grid = Robolectric.buildActivity(SelecCityActivity.class).setup().get();
        answered();
        assertEquals(0, ((GridView) grid.findViewById(R.id.gridview_hotcity)).getAdapter().getCount());
        // The failure left the cached active cities empty.
        assertEquals("", AppPreferences.getInstance().getActiveCitys());
    }

    @Test
    public void aClosedPickerTakesNoLaterLocation() {
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "22.5431,114.0579,深圳市");
        // The controller is kept so the picker can be paused, stopped and destroyed while a
        // relocation is pending.
        ActivityController<CityPickerActivity> controller = Robolectric.buildActivity(CityPickerActivity.class).setup();
        Activity picker = controller.get();
        assertTrue(Host.waitFor(() -> "深圳市".equals(text(picker, R.id.locate_city)), 10000));
        // A second location is set and relocation requested, then the picker is destroyed before
        // the answer is handled; after a short settle the label must still read Shenzhen.
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "29.8683,121.5440,宁波市");
        picker.findViewById(R.id.locate_again).performClick();
        controller.pause().stop().destroy();
        Host.settle(200);
        assertEquals("深圳市", text(picker, R.id.locate_city));
    }

    @Test
    public void selectCityGridOpenedByIntentReturnsTheCity() {
        EventBus.getDefault().register(this);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelecCityActivity.class);
        // The locationCity extra sets the grid's located city.
        intent.putExtra("locationCity", "拉萨市");
        Activity grid = Robolectric.buildActivity(SelecCityActivity.class, intent).setup().get();
        GridView cities = (GridView) grid.findViewById(R.id.gridview_hotcity);
        assertTrue(Host.waitFor(() -> cities.getAdapter().getCount() == 7, 10000));
        // The located city is not among the active ones.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.notice_text).getVisibility());
        // Index 4 is Ningbo: its code 330200 arrives through the event bus, while its name goes
        // back in the result intent.
        cities.performItemClick(null, 4, 4);
        assertEquals("宁波市", shadowOf(grid).getResultIntent().getStringExtra("mCity"));
        assertEquals("330200", posted.getCityCode());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void sectionTitles() {
        // A leading letter gives that letter in upper case and a leading 1 gives the hot section;
        // a leading 0, an empty string, null or a non-letter all fall into the located section.
        assertEquals("B", LetterIndexHelper.getSectionTitle("beijing"));
        assertEquals("S", LetterIndexHelper.getSectionTitle("Shanghai"));
        assertEquals("热门", LetterIndexHelper.getSectionTitle("1hot"));
        assertEquals("定位", LetterIndexHelper.getSectionTitle("0here"));
        assertEquals("定位", LetterIndexHelper.getSectionTitle(""));
        assertEquals("定位", LetterIndexHelper.getSectionTitle(null));
        assertEquals("定位", LetterIndexHelper.getSectionTitle("#"));
    }

    static void assertTermsOffered(Activity counter, String... terms) {
        // First chooses the first term through the calculator, then reopens the term row to
        // compare every value on the wheel with the expected list, and closes the dialog.
        LoanCalculatorTest.choose(counter, R.id.select_stage_linear, terms[0]);
        counter.findViewById(R.id.select_stage_linear).performClick();
        assertEquals(Arrays.asList(terms), Arrays.asList(wheel().getDisplayedValues()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Every request answered and the answers delivered. */
    static void answered() {
        // A runningCallsCount of 0 means the OkHttp dispatcher has no call in flight; settle(0)
        // then lets the answers be delivered.
        assertTrue(Host.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000));
        Host.settle(0);
    }

    static void touchLetter(Activity picker, char letter) {
        View bar = picker.findViewById(R.id.side_letter_bar);
        // The bar is split into 26 equal bands from A to Z and the touch lands in the middle of
        // one; for H that is (7 + 0.5) / 26 of the height.
        float y = bar.getHeight() * (letter - 'A' + 0.5f) / 26;
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at x = 5, inside the bar; the settle afterwards lets
        // the list move to the new selection.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        Host.settle(50);
    }
}

package com.obsavia.myf2.loancalculator;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.loancalculator.citypicker.activity.CityPickerActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {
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

    @Test
    public void pickCity() {
        Activity counter = Robolectric.buildActivity(LoanCounterActivity.class).setup().get();
        Host.settle(300);
        TextView city = (TextView) counter.findViewById(R.id.origion);
        System.out.println("city " + city.getText());
        counter.findViewById(R.id.select_icon).performClick();
        Intent started = Host.nextStarted();
        CityPickerActivity picker = (CityPickerActivity) Host.open(started);
        ListView all = (ListView) picker.findViewById(R.id.listview_all_city);
        assertTrue(Host.waitFor(() -> all.getAdapter().getCount() > 0, 5000));
        System.out.println("count " + all.getAdapter().getCount() + " h " + all.getHeight() + " touch " + all.isInTouchMode());
        View bar = picker.findViewById(R.id.side_letter_bar);
        float y = bar.getHeight() * (7 + 0.5f) / 26;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        Host.settle(100);
        System.out.println("sel " + all.getSelectedItemPosition() + " first " + all.getFirstVisiblePosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        ((EditText) picker.findViewById(R.id.et_search)).setText("hang");
        ListView results = (ListView) picker.findViewById(R.id.listview_search_result);
        System.out.println("results " + results.getAdapter().getCount() + " vis " + results.getVisibility());
        Host.settle(100);
        results.performItemClick(results.getChildAt(0), 0, 0);
        System.out.println("finishing " + picker.isFinishing() + " " + shadowOf(picker).getResultCode() + " " + shadowOf(picker).getResultIntent().getStringExtra("mCity"));
        shadowOf(counter).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        System.out.println("city " + city.getText());
        Host.settle(1000);
        counter.findViewById(R.id.select_stage_linear).performClick();
        System.out.println(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}

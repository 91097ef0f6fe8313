package com.obsavia.myf2.loancalculator;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.homepage.home.activity.MeiyifenActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCountertoActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
        server.stop();
    }

    @Test
    public void trialFromMeiyifenShowsPlan() {
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "39.9087,116.3975,北京市");
        Activity home = Robolectric.buildActivity(MeiyifenActivity.class).setup().get();
        home.findViewById(R.id.calculator).performClick();
        Activity counter = Host.follow(5000);
        assertTrue(counter instanceof LoanCounterActivity);
        TextView city = (TextView) counter.findViewById(R.id.origion);
        Host.settle(2000);
        System.out.println("city " + city.getText() + " toast " + Host.lastToast());
        ((EditText) counter.findViewById(R.id.agingmoney)).setText("5000");
        counter.findViewById(R.id.select_stage_linear).performClick();
        pick("12期");
        counter.findViewById(R.id.downpayment_ratio_relative).performClick();
        pick("30%");
        System.out.println(Host.texts(counter));
        counter.findViewById(R.id.tryfigure).performClick();
        Activity result = Host.follow(5000);
        System.out.println("toast " + Host.lastToast());
        assertTrue(result instanceof LoanCountertoActivity);
        System.out.println(Host.texts(result));
        result.findViewById(R.id.refund_detail_relative).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.listview);
        System.out.println("rows " + list.getAdapter().getCount());
    }

    static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        String[] values = wheel.getDisplayedValues();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(item)) {
                wheel.setValue(i);
            }
        }
        TextView ok = findText(dialog.getWindow().getDecorView(), "确定");
        ok.performClick();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

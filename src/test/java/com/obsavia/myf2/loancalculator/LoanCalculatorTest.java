/*
 * Drives the loan calculator screens against a backend started for each test. Each test opens a
 * screen and waits for the location to fill the city field. It then picks terms and a down-payment
 * ratio from wheel dialogs, types the goods amount, and checks the breakdown, the trial result,
 * the repayment plan dialog and the next activity started. setUp seeds the common config and a
 * fixed location before any screen is built, and tearDown removes both again. The static helpers
 * poll or search views and take the activity or list they work on as an argument.
 */
package com.obsavia.myf2.loancalculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.obsavia.myf2.homepage.home.activity.BigApplicanceActivity;
import com.obsavia.myf2.homepage.home.activity.MeiyifenActivity;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCounterActivity;
import com.obsavia.myf2.loancalculator.activty.LoanCountertoActivity;
import com.obsavia.myf2.loancalculator.bean.CaculateModel;
import com.obsavia.myf2.loancalculator.citypicker.activity.CityPickerActivity;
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
import org.robolectric.shadows.ShadowDialog;

import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The loan calculator: amount, term and ratio, the located city, the stand-in's trial and the
 * result screen with its repayment plan.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        // What the launch screen caches from its asset when the config sync finds nothing newer.
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
        // The value is latitude, longitude and city name joined by commas, and located() later
        // waits for that city to reach the origin field. tearDown clears it so that one test's
        // location never carries into the next.
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "39.9087,116.3975,北京市");
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
        server.stop();
    }

    @Test
    public void trialFromMeiyifenShowsThePlanAndApplies() {
        // Signs in against the started backend before any screen is built.
        Host.signIn(server, "13800138000", "abc12345", true);
        Activity home = Robolectric.buildActivity(MeiyifenActivity.class).setup().get();
        home.findViewById(R.id.calculator).performClick();
        // The activity the tap started, given up to 5000 ms to appear.
        Activity counter = Host.follow(5000);
        located(counter, "北京市");
        ((EditText) counter.findViewById(R.id.agingmoney)).setText("5000");
        choose(counter, R.id.select_stage_linear, "12期");
        choose(counter, R.id.downpayment_ratio_relative, "30%");
        // 5000 × 30% = 1500 down, and the financed part is the rest, 5000 − 1500 = 3500. Both are
        // shown with digit grouping and two decimals.
        assertEquals("1,500.00元", text(counter, R.id.downpagemoney_detail));
        assertEquals("3,500.00元", text(counter, R.id.stagemoney_detail));

        counter.findViewById(R.id.tryfigure).performClick();
        Activity result = Host.follow(5000);
        assertTrue(result instanceof LoanCountertoActivity);
        // 3500 over 12 terms at 0.7% a month: 291.66 principal plus 24.50 fee; the last term
        // takes the rest of the principal.
        assertEquals("5000", text(result, R.id.goods_money_detail));
        // The result screen shows plain two-decimal figures, unlike the grouped ones on the
        // calculator, while the goods total is passed through as typed.
        assertEquals("1500.00", text(result, R.id.downtownmoney_detail));
        assertEquals("3500.00", text(result, R.id.stagemoney));
        assertEquals("12", text(result, R.id.stage));
        assertEquals("316.16", text(result, R.id.month_refound));
        result.findViewById(R.id.refund_detail_relative).performClick();
        // The plan opens in a dialog, so its list is looked up in the latest shown dialog.
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(12, rows.getAdapter().getCount());
        assertEquals("第12期", row(rows, 11, R.id.statge));
        // Last term: 3500 − 11 × 291.66 = 291.74 principal, plus the 24.50 fee, gives 316.24.
        assertEquals("316.24", row(rows, 11, R.id.refund_money));
        // Dismissed before the apply tap so the plan dialog is no longer the latest one shown.
        ShadowDialog.getLatestDialog().dismiss();

        result.findViewById(R.id.apply).performClick();
        Intent[] apply = new Intent[1];
        // The one-element array lets the lambda hand the started intent out. waitFor polls until
        // some intent was started or 10 s pass.
        assertTrue(Host.waitFor(() -> (apply[0] = Host.nextStarted()) != null, 10000));
        assertEquals(InstallForAppliancesActivity.class.getName(), apply[0].getComponent().getClassName());
        // With true as the default, a missing extra would fail this check, so the extra must be
        // present and false.
        assertFalse(apply[0].getBooleanExtra("isFromDajiadian", true));
    }

    @Test
    public void halfOfferFromTheAppliancePageTriesTheProduct() {
        Activity page = Robolectric.buildActivity(BigApplicanceActivity.class).setup().get();
        // Waits until the product page shows its loaded price before tapping the half offer.
        assertTrue(Host.waitFor(() -> text(page, R.id.require).contains("10000"), 10000));
        page.findViewById(R.id.half_caculate_image).performClick();
        Activity counter = Host.follow(5000);
        located(counter, "北京市");
        // The half offer has only its fixed ratio; the product's terms come from its finance code.
        counter.findViewById(R.id.downpayment_ratio_relative).performClick();
        // The ratio wheel holds exactly one value.
        assertArrayEquals(new String[]{"50%"}, wheel().getDisplayedValues());
        Host.pick("50%");
        choose(counter, R.id.select_stage_linear, "12期");
        ((EditText) counter.findViewById(R.id.agingmoney)).setText("20000");
        counter.findViewById(R.id.tryfigure).performClick();
        Activity result = Host.follow(5000);
        // The last toast is the failure message, so a refused trial reports why.
        assertTrue(String.valueOf(Host.lastToast()), result instanceof LoanCountertoActivity);
        assertEquals("10000.00", text(result, R.id.stagemoney));
        // 20000 at 50% down leaves 10000 financed. 10000 / 12 = 833.333…, shown as 833.33, with no
        // fee added here.
        assertEquals("833.33", text(result, R.id.month_refound));
    }

    @Test
    public void amountRules() {
        // Opened directly, with no entry screen in front.
        Activity counter = Robolectric.buildActivity(LoanCounterActivity.class).setup().get();
        located(counter, "北京市");
        EditText amount = (EditText) counter.findViewById(R.id.agingmoney);
        View button = counter.findViewById(R.id.tryfigure);
        choose(counter, R.id.select_stage_linear, "12期");
        choose(counter, R.id.downpayment_ratio_relative, "30%");

        // BigDecimal breakdown, two decimals.
        amount.setText("3999.99");
        // 3999.99 × 30% = 1199.997, rounded to 1,200.00 down. The financed part is 3999.99 −
        // 1200.00 = 2,799.99, so the two parts add back to the amount.
        assertEquals("1,200.00元", text(counter, R.id.downpagemoney_detail));
        assertEquals("2,799.99元", text(counter, R.id.stagemoney_detail));
        assertTrue(button.isEnabled());

        // Financed amount out of the configured range: notice, trial disabled.
        amount.setText("50000");
        // 50000 at 30% finances 35000, which lies outside the range.
        assertEquals(View.VISIBLE, counter.findViewById(R.id.notice_text).getVisibility());
        assertFalse(button.isEnabled());

        // Emptied: no breakdown, no trial.
        amount.setText("");
        assertEquals(View.GONE, counter.findViewById(R.id.downpage_stagemoney_relative).getVisibility());
        assertFalse(button.isEnabled());

        // Below the goods minimum: the trial is refused on the screen and the amount cleared.
        amount.setText("400");
        // Tapped even though 400 is below the 500 minimum named in the toast, so the screen's own
        // check must refuse it.
        counter.findViewById(R.id.tryfigure).performClick();
        assertEquals("商品总价必须在500~100000元", Host.lastToast());
        assertEquals("", amount.getText().toString());
        // No activity was started, so nothing went on to a result screen.
        assertEquals(null, Host.nextStarted());
    }

    @Test
    public void stalePicksAfterACityChangeShowTheStandInsRefusal() {
        Activity counter = Robolectric.buildActivity(LoanCounterActivity.class).setup().get();
        located(counter, "北京市");
        ((EditText) counter.findViewById(R.id.agingmoney)).setText("5000");
        choose(counter, R.id.select_stage_linear, "3期");
        choose(counter, R.id.downpayment_ratio_relative, "10%");
        // The select icon opens the city picker.
        counter.findViewById(R.id.select_icon).performClick();
        Activity picker = Host.follow(5000);
        assertTrue(picker instanceof CityPickerActivity);
        ListView all = (ListView) picker.findViewById(R.id.listview_all_city);
        // Waits until the full city list has rows before searching.
        assertTrue(Host.waitFor(() -> all.getAdapter().getCount() > 0, 10000));
        ((EditText) picker.findViewById(R.id.et_search)).setText("宁波");
        ListView results = (ListView) picker.findViewById(R.id.listview_search_result);
        // Taps the first search result, and the chosen city then shows in the calculator's origin
        // field.
        results.performItemClick(null, 0, 0);
        assertEquals("宁波市", text(counter, R.id.origion));

        // Ningbo offers neither 3 terms nor 10% down; the refusal carries no data.
        counter.findViewById(R.id.tryfigure).performClick();
        // The earlier picks survive the city change and go to the backend, which refuses the
        // ratio. The message arrives asynchronously, so it is polled.
        assertTrue(Host.waitFor(() -> "不支持10%的首付比例".equals(Host.lastToast()), 10000));
        assertEquals(null, Host.nextStarted());
    }

    @Test
    public void aResultWithoutARepayListShowsAnEmptyPlan() {
        Bundle extras = new Bundle();
        // The result screen reads the model and the totals from extras under these exact keys. The
        // JSON carries no repayment list.
        extras.putParcelable("CaCaculateModel", GsonUtils.fromJson("{\"state\":0,\"data\":{\"loanAmount\":\"3500.00\","
                + "\"monthlyPayment\":\"316.16\",\"loanTerm\":12,\"downPaymentAmount\":\"1500.00\"}}", CaculateModel.class));
        extras.putString("totolallmoney", "5000");
        extras.putString("mWhichButton", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanCountertoActivity.class).putExtras(extras);
        Activity result = Host.open(intent);
        assertEquals("1500.00", text(result, R.id.downtownmoney_detail));
        result.findViewById(R.id.refund_detail_relative).performClick();
        // Without a list the plan dialog still opens, with zero rows.
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void aClosedCalculatorTakesNoLaterLocation() {
        // Without the location property, locating fails and the origin field shows the failure
        // text.
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
        ActivityController<LoanCounterActivity> controller = Robolectric.buildActivity(LoanCounterActivity.class).setup();
        Activity counter = controller.get();
        located(counter, "失败");
        Dialog notFound = ShadowDialog.getLatestDialog();
        notFound.dismiss();
        // Closed while locating again: the failure that follows shows nothing.
        counter.findViewById(R.id.location).performClick();
        // Destroyed while the second locating attempt is still pending.
        controller.pause().stop().destroy();
        Host.settle(200);
        assertFalse(notFound.isShowing());
        // After the pending failure had time to arrive, the first dialog is still the latest, so
        // no new dialog was shown for the closed screen.
        assertEquals(notFound, ShadowDialog.getLatestDialog());
    }

    static void located(Activity counter, String city) {
        // Polls for up to 10 s until the origin field shows the city.
        assertTrue(Host.waitFor(() -> city.equals(text(counter, R.id.origion)), 10000));
    }

    /**
     * Taps the row until its picker opens (until the terms arrive a tap only locates again), then
     * picks the item.
     */
    static void choose(Activity activity, int row, String item) {
        // One 10 s deadline covers all the retries together.
        long end = System.currentTimeMillis() + 10000;
        // The dialog shown before the first tap; any other latest dialog means the picker has
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(row).performClick();
        while (ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end) {
            // Lets pending work finish before tapping again.
            Host.settle(200);
            activity.findViewById(row).performClick();
        }
        Host.pick(item);
    }

    static NumberPicker wheel() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; otherwise the first NumberPicker in the dialog's
        // view tree.
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), NumberPicker.class);
    }

    static String row(ListView list, int position, int id) {
        // Builds the row from the adapter with no recycled view, so it can be read without the
        // list being laid out.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search: the view itself first, then each child subtree in order. It
     * returns the first match, or null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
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
}

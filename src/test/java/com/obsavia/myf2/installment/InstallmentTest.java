/*
 * Walks the instalment screen end to end under Robolectric. It covers adding goods by SKU, the
 * cart dialog, the total price, ratio and term pickers, the trial result for big appliances, and
 * the application the backend records on the signed-in user. setUp fills AppPreferences with the
 * common and message config assets and with the active city list fetched from the server, fixes
 * the location through a system property read by AMapLocationClient, and signs in. tearDown clears
 * that property and stops the server. Each test reaches InstallForAppliancesActivity from a
 * product page or through open, waits in awaitTerms, and then works through add, type and text on
 * the shared screen field.
 */
package com.obsavia.myf2.installment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.h5.WebViewActivity;
import com.obsavia.myf2.homepage.home.activity.BigApplicanceActivity;
import com.obsavia.myf2.homepage.home.activity.MeiyifenActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallmentTest {
    private BackendServer server;
    /**
     * Kept so tests can read the application the backend stored in user.data under applyCurrent.
     */
    private User user;
    /**
     * The instalment screen under test. add, type, text and awaitTerms all act on it, so it must
     * be set before any of them runs.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
        prefs.setMessageConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "messageinfo.txt"));
        // The open cities, as the launch screen caches them.
        try (InputStream in = new URL(server.baseUrl() + "/cities/event").openStream()) {
            // Reads the whole body as one token: the \A delimiter matches only at the start of
            // input, so next() returns everything.
            prefs.setActiveCitys(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Latitude, longitude and city name for the location client; awaitTerms waits for this
        // city to appear on the screen.
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "39.9087,116.3975,北京市");
        user = Host.signIn(server, "13800138000", "abc12345", true);
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
        server.stop();
    }

    @Test
    public void twoGoodsAreBoughtInInstalmentsAndTheApplicationOpens() {
        // The screen is reached as a user would reach it, from the Meiyifen apply; Host.follow
        // waits up to 5 seconds for the started activity.
        Activity home = Robolectric.buildActivity(MeiyifenActivity.class).setup().get();
        home.findViewById(R.id.rl_apply).performClick();
        screen = Host.follow(5000);
        assertTrue(screen instanceof InstallForAppliancesActivity);
        awaitTerms();

        add("100001");
        add("100005");
        // With 100001 and 100005 in the cart the ratio is 30%, which is 100005's own minimum;
        // 100001 alone shows 10% in the delete test below.
        assertEquals("30%", text(R.id.tv_percent));
        // The cart: one more of the last good.
        screen.findViewById(R.id.iv_cart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.tv_edit).performClick();
        ListView rows = (ListView) cart.findViewById(R.id.lv);
        // Both rows must exist before the second row's plus is tapped.
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2, 2000));
        rows.getChildAt(1).findViewById(R.id.tv_add).performClick();
        assertEquals("合计：3件商品", ((TextView) cart.findViewById(R.id.tv_productNum)).getText().toString());
        // Leaving edit mode writes the new count back to the screen's product counter.
        cart.findViewById(R.id.tv_edit).performClick();
        assertEquals("3", text(R.id.tv_productNum));

        type(R.id.et_total_price, "4000");
        screen.findViewById(R.id.rl_percent).performClick();
        Host.pick("40%");
        // 40% of 4000 gives the 1600 down payment shown.
        assertEquals("1600元", text(R.id.tv_first_amount));
        screen.findViewById(R.id.rl_stages).performClick();
        Host.pick("12期");
        // Next is enabled only once price, ratio and terms are all set, as
        // nextNeedsAPriceARatioAndTerms checks.
        assertTrue(screen.findViewById(R.id.tv_do).isEnabled());
        screen.findViewById(R.id.tv_do).performClick();

        Activity fill = Host.follow(5000);
        // The last toast goes into the failure message, so a backend refusal explains why the fill
        // screen did not open.
        assertTrue("toast " + Host.lastToast(), fill instanceof FillBaseInfoActivity);
        Map<?, ?> application = (Map<?, ?>) user.data.get("applyCurrent");
        // Amounts are stored as strings with two decimals, and the ratio and term as integers; the
        // loan is 4000 − 1600 = 2400.
        assertEquals("4000.00", application.get("goodsAmount"));
        assertEquals(40, application.get("downPaymentRatio"));
        assertEquals("1600.00", application.get("downPaymentAmount"));
        assertEquals("2400.00", application.get("loanAmount"));
        assertEquals(12, application.get("loanTerm"));
        assertEquals(2, ((List<?>) application.get("goods")).size());
    }

    @Test
    public void bigAppliancesShowTheTrialAndConfirmIt() {
        Activity home = Robolectric.buildActivity(BigApplicanceActivity.class).setup().get();
        // The zero apply is tapped only after it becomes enabled, waiting up to 5 seconds.
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.zero_apply).isEnabled(), 5000));
        home.findViewById(R.id.zero_apply).performClick();
        screen = Host.follow(5000);
        assertTrue(screen instanceof InstallForAppliancesActivity);
        awaitTerms();
        // Closes every dialog shown on arrival before the goods are entered.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        add("200001");
        add("200001");
        // Two of the same SKU at a 12000 total; the ratio is never changed, and the result below
        // shows a 0.00 down payment.
        type(R.id.et_total_price, "12000");
        // The insurance agreement opens from the stand-in, through the base URL setting.
        TextView agreement = (TextView) screen.findViewById(R.id.tv_agreement);
        Spanned spans = (Spanned) agreement.getText();
        // Calls the first clickable span's onClick directly, the same as a tap on that part of the
        // text; Host.open then builds the activity from the intent the span started.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(agreement);
        Activity page = Host.open(Host.nextStarted());
        assertTrue(page instanceof WebViewActivity);
        assertEquals(server.baseUrl() + "/myfen/showGuaranteeProtocol_h5?flag=app",
                shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        screen.findViewById(R.id.rl_stages).performClick();
        Host.pick("12期");
        screen.findViewById(R.id.tv_do).performClick();

        // The trial result is recognised by having a tv_qishu view, since another dialog may be
        // the latest while the request runs.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_qishu) != null, 5000));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("0.00元", ((TextView) result.findViewById(R.id.tv_shoufu)).getText().toString());
        assertEquals("12000.00元", ((TextView) result.findViewById(R.id.tv_fenqi)).getText().toString());
        assertEquals("12期", ((TextView) result.findViewById(R.id.tv_qishu)).getText().toString());
        // 12000 over 12 terms, plus 0.5% a month and both services (0.2% and 0.1%).
        assertEquals("1096.00元", ((TextView) result.findViewById(R.id.tv_yuehuan)).getText().toString());
        result.findViewById(R.id.tv_do).performClick();

        // The start follows the confirm only after a backend answer, so waitStarted polls for it.
        Intent next = waitStarted();
        assertEquals(FillBaseInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromDajiadian", false));
        Map<?, ?> application = (Map<?, ?>) user.data.get("applyCurrent");
        // The big-appliance application is recorded under group HEAS.
        assertEquals("HEAS", application.get("groupCode"));
    }

    @Test
    public void downPaymentIsCutToWholeYuanAndTheLoanIsTheRest() {
        // The loan may be at most 574: 820 at 30% leaves exactly that.
        AppPreferences prefs = AppPreferences.getInstance();
        // Edits the raw asset text, so the cap becomes 574 only while the asset writes the key
        // with exactly this spacing; otherwise it stays 20000 and the refusal below is not shown.
        prefs.setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt")
                .replace("\"loan_amount_max\": \"20000\"", "\"loan_amount_max\": \"574\""));
        open();
        add("100005");
        screen.findViewById(R.id.rl_stages).performClick();
        Host.pick("12期");
        type(R.id.et_total_price, "3999.99");
        // 30% of 3999.99 is 1199.997, shown as 1199 because the fraction is dropped. That leaves a
        // 2800.99 loan, above the 574 cap, so next is refused with the range toast.
        assertEquals("1199元", text(R.id.tv_first_amount));
        screen.findViewById(R.id.tv_do).performClick();
        assertEquals("本产品支持的分期金额在500元至574元之间，请调整商品总价和首付比例", Host.lastToast());

        type(R.id.et_total_price, "820");
        // 820 × 30% is exactly 246, and 820 − 246 = 574 meets the cap, so the application goes
        // through.
        assertEquals("246元", text(R.id.tv_first_amount));
        screen.findViewById(R.id.tv_do).performClick();
        Intent next = waitStarted();
        assertEquals(FillBaseInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("574.00", ((Map<?, ?>) user.data.get("applyCurrent")).get("loanAmount"));
    }

    @Test
    public void deletingAGoodTakesTheRatioOfTheGoodsLeft() {
        open();
        add("100001");
        add("100005");
        assertEquals("30%", text(R.id.tv_percent));
        // iv_delete removes 100005 and leaves 100001, so the ratio falls to that good's 10%.
        screen.findViewById(R.id.iv_delete).performClick();
        assertEquals("10%", text(R.id.tv_percent));
        type(R.id.et_total_price, "1000");
        // 1000 × 10% = 100.
        assertEquals("100元", text(R.id.tv_first_amount));
        screen.findViewById(R.id.rl_percent).performClick();
        // Picking 10% works because the picker now starts at the lowered minimum.
        Host.pick("10%");
        assertEquals("10%", text(R.id.tv_percent));

        // The same through the cart: the last good is checked and deleted.
        add("100005");
        // Re-adding 100005 raises the ratio to 30% again, so the same 1000 total now needs 300
        // down.
        assertEquals("300元", text(R.id.tv_first_amount));
        screen.findViewById(R.id.iv_cart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.tv_edit).performClick();
        ListView rows = (ListView) cart.findViewById(R.id.lv);
        assertTrue(Host.waitFor(() -> rows.getChildCount() == 2, 2000));
        // The second row's checkbox marks 100005, and tv_yes confirms the delete in the dialog
        // that tv_delete opens.
        rows.getChildAt(1).findViewById(R.id.checkBox).performClick();
        cart.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        cart.findViewById(R.id.iv_close).performClick();
        // After the cart closes, the ratio, down payment and count return to the values for 100001
        // alone.
        assertEquals("10%", text(R.id.tv_percent));
        assertEquals("100元", text(R.id.tv_first_amount));
        assertEquals("1", text(R.id.tv_productNum));
    }

    @Test
    public void ratiosOfferedStartAtTheGoodsMinimum() {
        open();
        add("100004");
        // 100004 alone raises the minimum to 35%.
        assertEquals("35%", text(R.id.tv_percent));
        screen.findViewById(R.id.rl_percent).performClick();
        // The wheel starts at the goods' 35% minimum and continues from 40% in steps of ten.
        assertEquals(Arrays.asList("35%", "40%", "50%", "60%", "70%", "80%", "90%"), wheelItems(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void nextNeedsAPriceARatioAndTerms() {
        open();
        add("100005");
        type(R.id.et_total_price, "820");
        // With a price and a ratio but no terms, next stays disabled; clearing the price later
        // disables it again.
        assertFalse(screen.findViewById(R.id.tv_do).isEnabled());
        screen.findViewById(R.id.rl_stages).performClick();
        Host.pick("6期");
        assertTrue(screen.findViewById(R.id.tv_do).isEnabled());
        type(R.id.et_total_price, "");
        assertFalse(screen.findViewById(R.id.tv_do).isEnabled());
        type(R.id.et_total_price, "820");
        assertTrue(screen.findViewById(R.id.tv_do).isEnabled());
    }

    /**
     * Opens the screen directly with an empty finance code, the same value the Meiyifen apply
     * passes, without going through a product page.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallForAppliancesActivity.class);
        intent.putExtra("financeCode", "");
        screen = Robolectric.buildActivity(InstallForAppliancesActivity.class, intent).setup().get();
        awaitTerms();
    }

    /**
     * Waits for the located city and then for the terms it loads. The loading dialog closes on
     * whichever answer comes first (pay bag, insurance, a good), so the terms may still be on their
     * way; a tap on the terms row before they arrive only asks for them again and shows no picker.
     */
    private void awaitTerms() {
        // loanTerms is read straight off the activity and stays null until the terms answer has
        // been delivered.
        assertTrue(Host.waitFor(() -> "北京市".equals(text(R.id.tv_city))
                && ((InstallForAppliancesActivity) screen).loanTerms != null, 5000));
    }

    /** The items on the first wheel under the view. */
    private static List<String> wheelItems(View view) {
        // Searches depth first and returns the values of the first NumberPicker found, or null if
        // the tree has none.
        if (view instanceof NumberPicker) {
            return Arrays.asList(((NumberPicker) view).getDisplayedValues());
        }
        // Children are searched in order, and the first non-null result ends the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            List<String> items = wheelItems(((ViewGroup) view).getChildAt(i));
            if (items != null) {
                return items;
            }
        }
        return null;
    }

    private Intent waitStarted() {
        // The one-element array lets the lambda keep the intent it polled, because nextStarted
        // consumes it and a local would have to be effectively final.
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null, 5000));
        return next[0];
    }

    /**
     * Types the SKU and taps add. The field being cleared is taken as the sign that the good was
     * accepted; otherwise the toast goes into the failure message.
     */
    private void add(String sku) {
        type(R.id.et_productId, sku);
        screen.findViewById(R.id.tv_add).performClick();
        assertTrue("toast " + Host.lastToast(), Host.waitFor(() -> text(R.id.et_productId).isEmpty(), 5000));
    }

    private void type(int id, String value) {
        Host.type(screen, id, value);
    }

    private String text(int id) {
        return Host.text(screen, id);
    }
}

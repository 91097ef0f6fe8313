package com.obsavia.myf2.widget;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.installment.InstallForAppliancesActivity;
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

/**
 * The cart sheet of the instalment screen against the backend stand-in: rows the list recycles
 * keep each good's own check mark, so deleting removes the goods the user checked.
 */
@RunWith(RobolectricTestRunner.class)
public class CartDialogTest {
    private BackendServer server;
    private InstallForAppliancesActivity screen;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        AppPreferences.getInstance().setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
        AppPreferences.getInstance().setMessageConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "messageinfo.txt"));
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "39.9087,116.3975,北京市");
        Host.signIn(server, "13800138001", "abc12345", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstallForAppliancesActivity.class);
        intent.putExtra("financeCode", "");
        screen = Robolectric.buildActivity(InstallForAppliancesActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY);
        server.stop();
    }

    private void add(String sku) {
        Host.type(screen, R.id.et_productId, sku);
        screen.findViewById(R.id.tv_add).performClick();
        assertTrue("toast " + Host.lastToast(), Host.waitFor(() -> Host.text(screen, R.id.et_productId).isEmpty(), 5000));
    }

    @Test
    public void deleteRemovesTheCheckedGoodAfterItsRowIsRecycled() {
        add("100001");
        add("100005");
        screen.findViewById(R.id.iv_cart).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        cart.findViewById(R.id.tv_edit).performClick();
        ListView rows = (ListView) cart.findViewById(R.id.lv);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.checkBox).performClick();
        // Scrolled out, the first row's view is handed to the unchecked second good.
        rows.getAdapter().getView(1, row, rows);

        cart.findViewById(R.id.tv_delete).performClick();
        assertTrue("toast " + Host.lastToast(), ShadowDialog.getLatestDialog() != cart);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals(1, screen.selectedGoods.size());
        assertEquals("100005", screen.selectedGoods.get(0).sku);
    }
}

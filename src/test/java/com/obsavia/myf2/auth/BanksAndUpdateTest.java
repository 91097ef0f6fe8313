/*
 * Checks two screens against an in-process BackendServer with a signed-in, unverified user. The
 * banks test follows the supported-banks link from AuthActivity and compares the list with the
 * data the server serves. The update tests open TransActivity with a download URL and confirm its
 * dialog. They then check either the install request and the saved file, or the failure path with
 * the server stopped.
 */
package com.obsavia.myf2.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.HomeHandlers;
import com.obsavia.myf2.server.UserCenterHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The supported-banks list (opened from identity authentication when no H5 page is configured)
 * and the update download, which nothing in the app starts: it is opened by intent.
 */
@RunWith(RobolectricTestRunner.class)
public class BanksAndUpdateTest {
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Host.startBackend();
        // false leaves both validations at "0", so AuthActivity opens as an unverified user sees
        // it.
        Host.signIn(server, "13800138000", "pw123456", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void supportedBanksShowWithTheirIcons() throws IOException {
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.tv_support_banks).performClick();
        // The link must start the banks screen within 2 s of real time, though waitFor allows at
        // least 30 s.
        Activity banks = Host.follow(2000);
        assertTrue(banks instanceof SupportBanksActivity);

        // Compared with the JSON the server serves, so the test doesn't hard-code the bank list.
        JsonArray served = HomeHandlers.serverData(UserCenterHandlers.BANKS).getAsJsonArray("data");
        ListView list = (ListView) banks.findViewById(R.id.lv);
        // The adapter is set only once the list request is answered.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, 5000));
        assertEquals(served.size(), list.getAdapter().getCount());
        // Robolectric doesn't lay out list rows by itself; populateItems creates them so
        // getChildAt returns views.
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals(served.get(0).getAsJsonObject().get("bankName").getAsString(),
                ((TextView) first.findViewById(R.id.tv_bank_name)).getText().toString());
        // The first and last icons show that each bank maps to its own drawable;
        // getCreatedFromResId gives the resource a drawable was loaded from.
        assertEquals(R.drawable.bank_icon_icbc,
                shadowOf(((ImageView) first.findViewById(R.id.iv_bank_icon)).getDrawable()).getCreatedFromResId());
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(R.drawable.bank_icon_psbc,
                shadowOf(((ImageView) last.findViewById(R.id.iv_bank_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void updateIsDownloadedAndOfferedForInstall() throws IOException {
        // The file served at this path is checked below to open as a zip with a manifest entry.
        String url = server.baseUrl() + "/download/update-2.1.0.apk";
        Robolectric.buildActivity(TransActivity.class, new Intent().putExtra("downloadUrl", url)).setup();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否更新？", ((TextView) confirm.findViewById(R.id.alert_list)).getText().toString());
        // The download starts only after tv_yes is tapped.
        confirm.findViewById(R.id.tv_yes).performClick();
        // The latest dialog after confirming is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();

        Intent[] install = new Intent[1];
        // The download ends with an install request: ACTION_VIEW with the package-archive MIME
        // type on the saved file.
        assertTrue(Host.waitFor(() -> (install[0] = Host.nextStarted()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // Saved in the external storage root under the URL's last path segment.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "update-2.1.0.apk"), apk);
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("META-INF/MANIFEST.MF"));
        }
        // The progress dialog reads 100% once the whole file has arrived.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() {
        String url = server.baseUrl() + "/download/update-2.1.0.apk";
        // Stopping the server first makes the download fail to connect.
        server.stop();
        Activity trans = Robolectric.buildActivity(TransActivity.class, new Intent().putExtra("downloadUrl", url)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // A failure closes the progress dialog, shows a toast, finishes TransActivity and requests
        // no install.
        assertTrue(Host.waitFor(() -> !progress.isShowing(), 5000));
        assertEquals("新版本下载失败", Host.lastToast());
        assertTrue(trans.isFinishing());
        assertNull(Host.nextStarted());
    }
}

/*
 * Drives the screens that collect extra documents for a sent-back loan application, against a
 * local backend started for each test. Each test signs a user in and gives them an application in
 * state "B" whose patchItems name the documents wanted. It then opens the document list and
 * follows the photo screen or the operator check that a row starts. The application map is the
 * same object the backend holds, so its "pictures", "mobileOperator" and "applyState" entries are
 * read directly to see what the app sent. Waits poll for up to 5000 ms because backend replies
 * arrive asynchronously.
 */
package com.obsavia.myf2.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.usercenter.activity.AddInfoActivityA;
import com.obsavia.myf2.usercenter.activity.AddInfoActivityB;
import com.obsavia.myf2.usercenter.activity.AddMobileInfo;
import com.obsavia.myf2.usercenter.response.AddInfoResponse;
import com.megvii.demo2.IDCardScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import static com.obsavia.myf2.Host.type;
import static com.obsavia.myf2.usercenter.MeTabTest.application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Extra documents asked for an application: photos, and the mobile-operator check. */
@RunWith(RobolectricTestRunner.class)
public class AddInfoTest {

    private static final String SERIAL = "MYF2024010200000003";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Robolectric's shadow environment reports external storage as mounted, so any code that
        // checks the storage state before handling a photo finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Host.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user whose application was sent back for the given documents, and its list open. */
    private AddInfoActivityA documents(String mobile, Map<String, Object>[] app, String... items) {
        // The one-slot array is an out-parameter that hands back the backend's own application
        // map, and each later call overwrites it. The list is returned only once the adapter is
        // set and there is one row view per item, so rows can be clicked by position.
        User user = Host.signIn(server, mobile, "abc12345", true);
        app[0] = application(user, SERIAL, "B");
        app[0].put("patchItems", Arrays.asList(items));
        Intent intent = new Intent().putExtra("loanApplySerialNo", SERIAL);
        AddInfoActivityA list = Robolectric.buildActivity(AddInfoActivityA.class, intent).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_addInfoList);
        assertTrue(Host.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == items.length, 5000));
        return list;
    }

    /** The message of the last dialog shown, or null. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one has no alert_list view, so waitFor
        // can poll this without throwing.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_list);
        return text == null ? null : text.getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps the operator-check row and opens the screen it starts, with the mobile shown. */
    private AddMobileInfo operatorCheck(AddInfoActivityA list, String mobile) {
        ListView lv = (ListView) list.findViewById(R.id.lv_addInfoList);
        // Searches the adapter for the row keyed "J" instead of assuming position 0. With items
        // "J", "E" it stops at row 0, and the row index is also passed as the item id.
        int row = 0;
        while (!"J".equals(((AddInfoResponse.ListData) lv.getAdapter().getItem(row)).key)) {
            row++;
        }
        lv.performItemClick(lv.getChildAt(row), row, row);
        // The check screen's mobile number fills in from a backend reply, so this wait confirms
        // the screen has loaded before tests type into it.
        AddMobileInfo check = (AddMobileInfo) Host.open(Host.nextStarted());
        assertTrue(Host.waitFor(() -> mobile.equals(Host.text(check, R.id.tv_addinfo_mobileNum)), 5000));
        return check;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPhotoIsScannedUploadedAndTheDocumentsHandedIn() {
        // A generic array can't be created directly, hence the raw Map array and the unchecked
        // suppression.
        Map<String, Object>[] app = new Map[1];
        AddInfoActivityA list = documents("13900000001", app, "F");
        assertEquals("身份证正面照片", Host.text(list, R.id.tv_shootName));
        // Hand-in stays disabled while a requested document is still outstanding.
        assertFalse(list.findViewById(R.id.bt_addSure).isEnabled());

        ListView lv = (ListView) list.findViewById(R.id.lv_addInfoList);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent toPhoto = Host.nextStarted();
        Activity photo = Host.open(toPhoto);
        assertTrue(photo instanceof AddInfoActivityB);
        photo.findViewById(R.id.rl_toCamera).performClick();
        Intent scan = Host.nextStarted();
        // The camera row starts the scanner and asks it for side 0.
        assertEquals(IDCardScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(0, scan.getIntExtra("side", -1));
        // Compressing a 64×40 bitmap to JPEG at quality 90 gives real JPEG bytes for the idcardImg
        // extra, which the photo screen reads from a successful scan.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(photo).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("idcardImg", jpeg.toByteArray()));
        assertEquals(View.VISIBLE, visibility(photo, R.id.rl_btnBar));
        assertTrue(photo.findViewById(R.id.bt_addDone).isEnabled());
        photo.findViewById(R.id.bt_addDone).performClick();
        assertTrue(photo.isFinishing());

        ShadowActivity shadowPhoto = shadowOf(photo);
        // The photo screen's result code 110 and its intent are passed back through the list's
        // original start intent, so the list can match the result to the row it opened. After
        // that, the backend holds a picture under "F".
        assertEquals(110, shadowPhoto.getResultCode());
        shadowOf(list).receiveResult(toPhoto, shadowPhoto.getResultCode(), shadowPhoto.getResultIntent());
        assertTrue(Host.waitFor(() -> list.findViewById(R.id.bt_addSure).isEnabled(), 5000));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.iv_addDone).getVisibility());
        assertNotNull(((Map<String, Object>) app[0].get("pictures")).get("F"));

        // Handing in with nothing outstanding moves the backend application from "B" to "U" and
        // closes the list.
        list.findViewById(R.id.bt_addSure).performClick();
        assertTrue(Host.waitFor(list::isFinishing, 5000));
        assertEquals("U", app[0].get("applyState"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theOperatorCheckTakesTheServicePasswordThenTheSmsCode() {
        Map<String, Object>[] app = new Map[1];
        AddInfoActivityA list = documents("13900000001", app, "J");
        AddMobileInfo check = operatorCheck(list, "13900000001");

        // Five digits fail the local check: the alert dialog appears and the SMS-code section
        // stays hidden.
        type(check, R.id.et_addinfo_servePsd, "12345");
        check.findViewById(R.id.bt_addinfo_subOrReg).performClick();
        assertTrue(Host.waitFor(() -> "请输入6位数字服务密码".equals(message()), 5000));
        assertEquals(View.GONE, visibility(check, R.id.ll_addinfo_verCode));

        // Six digits pass, and the same button now swaps the password section for the SMS-code
        // section.
        type(check, R.id.et_addinfo_servePsd, "123456");
        check.findViewById(R.id.bt_addinfo_subOrReg).performClick();
        assertTrue(Host.waitFor(() -> visibility(check, R.id.ll_addinfo_verCode) == View.VISIBLE, 5000));
        assertEquals(View.GONE, visibility(check, R.id.ll_servePassword));

        // The code is the one the backend recorded for this mobile. With "J" the only item,
        // submitting it closes both the check screen and the list and moves the application to
        // "U".
        type(check, R.id.et_addinfo_smscode, server.state.lastSmsCode("13900000001"));
        check.findViewById(R.id.bt_addinfo_subOrReg).performClick();
        assertTrue(Host.waitFor(check::isFinishing, 5000));
        assertTrue(list.isFinishing());
        assertEquals("U", app[0].get("applyState"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aForgottenServicePasswordIsResetBySmsWhereTheOperatorAllowsIt() {
        Map<String, Object>[] app = new Map[1];
        // For this number the forgot-password link only shows a dialog telling the user to phone.
        // The screen keeps the service-password section and shows no new-password field.
        AddMobileInfo byCall = operatorCheck(documents("18900000001", app, "J"), "18900000001");
        byCall.findViewById(R.id.tv_addinfo_forgetPsd).performClick();
        assertTrue(message().startsWith("请致电10086"));
        assertEquals(View.GONE, visibility(byCall, R.id.ll_newPassword));
        assertEquals(View.VISIBLE, visibility(byCall, R.id.ll_servePassword));

        // A second user, whose application wants "J" and "E", replaces app[0]. For this number the
        // link switches to reset mode: the new-password and SMS-code sections show, the service
        // password hides, and the button is relabelled.
        AddMobileInfo check = operatorCheck(documents("13800000001", app, "J", "E"), "13800000001");
        check.findViewById(R.id.tv_addinfo_forgetPsd).performClick();
        assertEquals(View.VISIBLE, visibility(check, R.id.ll_newPassword));
        assertEquals(View.VISIBLE, visibility(check, R.id.ll_addinfo_verCode));
        assertEquals(View.GONE, visibility(check, R.id.ll_servePassword));
        assertEquals("重置", Host.text(check, R.id.bt_addinfo_subOrReg));

        // Requesting a code shows a toast, and the request link is disabled afterwards.
        check.findViewById(R.id.tv_addinfo_smscode).performClick();
        assertTrue(Host.waitFor(() -> "已发送验证码".equals(Host.lastToast()), 5000));
        assertFalse(check.findViewById(R.id.tv_addinfo_smscode).isEnabled());
        type(check, R.id.tv_addinfo_newPsd, "654321");
        type(check, R.id.et_addinfo_smscode, server.state.lastSmsCode("13800000001"));
        check.findViewById(R.id.bt_addinfo_subOrReg).performClick();
        assertTrue(Host.waitFor(check::isFinishing, 5000));
        // The reset marks the operator check verified with "1" in the backend's mobileOperator
        // entry.
        assertEquals("1", ((Map<String, Object>) app[0].get("mobileOperator")).get("verified"));
        // the photo is still missing, so the application stays sent back
        assertEquals("B", app[0].get("applyState"));
    }
}

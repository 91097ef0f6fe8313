/*
 * Drives FillBaseInfoActivity under Robolectric through its four steps against a local
 * BackendServer from Host, then reads back what that server stored. setUp signs a user in and
 * confirms an installment plan, so the user's "applyCurrent" record exists before any screen is
 * built. Each test presses views by id through click, type and Host.pick on the activity held in
 * fill. Between presses it waits with Host.waitFor or answered() until the OkHttp calls have
 * finished. PhoneContacts and MediaScanner answer the contact picker and the camera's file scan,
 * and each test registers them before the step that needs them.
 */
package com.obsavia.myf2.fillbaseinfo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.megvii.demo2.IDCardScanActivity;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.activity.FillBaseInfoActivity;
import com.obsavia.myf2.fillbaseinfo.activity.PreviewActivity;
import com.obsavia.myf2.fillbaseinfo.activity.SubmitSuccessActivity;
import com.obsavia.myf2.fillbaseinfo.activity.ZoomPhotoActivity;
import com.obsavia.myf2.fillbaseinfo.basicinfo.BasicInfoStep1Fragment;
import com.obsavia.myf2.fillbaseinfo.basicinfo.IdPhotoStepFragment;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.server.Answer;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.storage.TempDirs;
import com.obsavia.myf2.utils.FileUtils;
import com.obsavia.myf2.widget.dialog.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * A new server is started for each test and stopped in tearDown, so no stored data carries
     * from one test to the next.
     */
    private BackendServer server;
    /**
     * The server-side user: its data map holds the current application and its applications list
     * receives what is handed in.
     */
    private User user;
    /**
     * The activity that click, type and text act on; each test must set it before calling them.
     */
    private Activity fill;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted for any code that checks that state before writing
        // photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Host.startBackend();
        AppPreferences prefs = AppPreferences.getInstance();
        // The config and city list are put into preferences before any screen is built, so the
        // pickers and the city chooser have data.
        prefs.setCommonConfig(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "commonconfig.txt"));
        prefs.setCityList(FileUtils.readAsset(RuntimeEnvironment.getApplication(), "allcity.txt"));
        user = Host.signIn(server, "13800138000", "abc12345", true);
        // Has to come after signIn, because post sends the token that signing in left in
        // AppPreferences.
        confirmPlan();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void applicationIsFilledInFourStepsAndHandedIn() throws Exception {
        // setup() takes the activity through create, start and resume, so step 1 is on screen and
        // its saved-info request is under way.
        fill = Robolectric.buildActivity(FillBaseInfoActivity.class).setup().get();
        // Step 1: basic info, and a credit card from the card scanner.
        fillStep1("已婚");
        fill.findViewById(R.id.iv_CreditCard).performClick();
        Intent scan = shadowOf(fill).getNextStartedActivityForResult().intent;
        // A photo taken by hand carries no number; then a recognised card.
        shadowOf(fill).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Success", 3));
        assertEquals("", text(R.id.tv_CreditCard));
        // The scanned number arrives in four spaced groups, and the field shows the 16 digits with
        // the spaces removed.
        shadowOf(fill).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("StringS", "6225 7500 1234 5678"));
        assertEquals("6225750012345678", text(R.id.tv_CreditCard));
        click(R.id.next_StepBt1);
        // The toast text is put in the failure message, so a refused save shows why the next step
        // never appeared.
        assertTrue("toast " + Host.lastToast(), Host.waitFor(() -> fill.findViewById(R.id.next_StepBt2) != null, 5000));

        // Step 2: the other contact from the phone's contacts, the spouse typed in.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        click(R.id.iv_ContactsBook);
        // The second contact's number is stored with dashes, and the field shows digits only.
        Host.pick("李四 139-0000-0002");
        assertEquals("13900000002", text(R.id.edit_ContactsPhone));
        click(R.id.layout_ContactsRelationShip);
        Host.pick("同事");
        type(R.id.edit_SpouseName, "王芳");
        type(R.id.edit_SpousePhone, "13900000003");
        click(R.id.layout_ChildNum);
        Host.pick("2个以上");
        click(R.id.next_StepBt2);
        assertTrue("toast " + Host.lastToast(), Host.waitFor(() -> fill.findViewById(R.id.next_StepBt3) != null, 5000));

        // Step 3: the review, with the code the stand-in sent by SMS.
        assertTrue(Host.waitFor(() -> text(R.id.loan_Term).equals("12期") && text(R.id.tv_SpousePhone).length() > 0, 5000));
        assertEquals("2个以上", text(R.id.tv_ChildNum));
        // The verification code is read from the backend's current application record, where the
        // server put it.
        type(R.id.pass_token, (String) current().get("verifyCode"));
        click(R.id.next_StepBt3);
        assertTrue("toast " + Host.lastToast(), Host.waitFor(() -> fill.findViewById(R.id.next_StepBt4) != null, 5000));

        // Step 4: the ID card from the scanner, the other two photos from the camera.
        for (int id : new int[]{R.id.image_positive, R.id.image_contrary}) {
            click(id);
            Intent request = shadowOf(fill).getNextStartedActivityForResult().intent;
            Activity scanner = Robolectric.buildActivity(IDCardScanActivity.class, request).setup().get();
            shadowOf(fill).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        // Needed before the camera requests, which pass their file target through the media
        // provider's call.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        for (int id : new int[]{R.id.image_inHand, R.id.image_accredit}) {
            click(id);
            Intent request = shadowOf(fill).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // Plays the camera: it writes a real JPEG at the EXTRA_OUTPUT path, then reports
            // RESULT_OK with no data intent.
            writeJpeg(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadowOf(fill).receiveResult(request, Activity.RESULT_OK, null);
        }
        // All four photos must have reached the backend record before the progress bars are
        // checked.
        assertTrue(Host.waitFor(() -> pictures().size() == 4, 5000));
        answered();
        for (int bar : new int[]{R.id.progressbar01, R.id.progressbar02, R.id.progressbar03, R.id.progressbar04}) {
            assertEquals(100, ((ProgressBar) fill.findViewById(bar)).getProgress());
        }
        // nextStarted is called until it returns null, so the started-activity queue holds nothing
        // from the scanners and cameras when the preview is followed.
        while (Host.nextStarted() != null) {
            // The scanner and camera starts above are done with.
        }
        click(R.id.image_inHand);
        Activity preview = Host.follow(2000);
        assertTrue(preview instanceof PreviewActivity);
        assertNotNull(((ImageView) preview.findViewById(R.id.id_preview_camera_iv)).getDrawable());
        ((CheckBox) fill.findViewById(R.id.checkBox)).setChecked(true);
        click(R.id.next_StepBt4);

        Activity done = Host.follow(5000);
        assertTrue("toast " + Host.lastToast(), done instanceof SubmitSuccessActivity);
        // Handing in moves the record into user.applications with state "U" and the four picture
        // keys F, R, E and X.
        assertEquals(1, user.applications.size());
        Map<String, Object> application = user.applications.get(0);
        assertEquals("U", application.get("applyState"));
        assertEquals(new TreeSet<>(Arrays.asList("F", "R", "E", "X")), new TreeSet<>(((Map<?, ?>) application.get("pictures")).keySet()));
        Map<?, ?> basic = (Map<?, ?>) application.get("basicInfo");
        assertEquals("C", basic.get("education"));
        assertEquals("6225750012345678", basic.get("creditCardNo"));
        List<?> contacts = (List<?>) application.get("contacts");
        // The picker labels arrive as codes: "同事" is sent as "W", and "2个以上" becomes childrenCount
        // "99".
        assertEquals("W", ((Map<?, ?>) contacts.get(0)).get("relationship"));
        assertEquals("李四", ((Map<?, ?>) contacts.get(0)).get("contactName"));
        assertEquals("99", ((Map<?, ?>) contacts.get(1)).get("childrenCount"));
    }

    @Test
    public void singleApplicantGivesAFamilyContactAndCanRetryAFailedReview() {
        fill = Robolectric.buildActivity(FillBaseInfoActivity.class).setup().get();
        fillStep1("单身");
        click(R.id.next_StepBt1);
        assertTrue(Host.waitFor(() -> fill.findViewById(R.id.next_StepBt2) != null, 5000));
        // With "单身" chosen in step 1, step 2 shows the family block and hides the spouse block.
        assertTrue(fill.findViewById(R.id.layout_FamilyInfo).isShown());
        assertFalse(fill.findViewById(R.id.layout_SpouseInfo).isShown());
        fillSingleContacts();
        click(R.id.next_StepBt2);
        assertTrue(Host.waitFor(() -> fill.findViewById(R.id.next_StepBt3) != null, 5000));
        assertTrue(Host.waitFor(() -> text(R.id.tv_RelatiionShip).equals("母亲") && text(R.id.loan_Term).length() > 0, 5000));
        // The family contact is saved as the second contact, with "母亲" sent as "M".
        assertEquals("M", ((Map<?, ?>) ((List<?>) current().get("contacts")).get(1)).get("relationship"));

        // The stand-in is gone: the save fails, and Next can be tapped again.
        server.stop();
        type(R.id.pass_token, "123456");
        click(R.id.next_StepBt3);
        assertTrue(Host.waitFor(() -> "网络错误".equals(Host.lastToast()), 5000));
        assertTrue(fill.findViewById(R.id.next_StepBt3).isEnabled());
    }

    @Test
    public void reviewOfAnApplicationWithoutGoodsEndsItsLoadingWhenTheInfoIsRefused() {
        // Clearing goods before the activity is built gives a review with an empty product list.
        current().put("goods", new ArrayList<>());
        fill = Robolectric.buildActivity(FillBaseInfoActivity.class).setup().get();
        fillStep1("单身");
        click(R.id.next_StepBt1);
        assertTrue(Host.waitFor(() -> fill.findViewById(R.id.next_StepBt2) != null, 5000));
        fillSingleContacts();
        // The user-info request of the review is made to fail, and the review must still show the
        // plan total and close its loading dialog.
        server.get("/rest/apply/user", ex -> Answer.fail(BackendServer.STATE_FAILED, "系统繁忙"));
        click(R.id.next_StepBt2);
        assertTrue(Host.waitFor(() -> fill.findViewById(R.id.next_StepBt3) != null, 5000));
        answered();
        // The plan's goodsAmount "820.0" is shown with two decimals and the unit.
        assertEquals("820.00 元", text(R.id.total));
        assertEquals(0, ((ListView) fill.findViewById(R.id.lv_ProductInfo)).getAdapter().getCount());
        assertFalse(loading());
    }

    @Test
    public void freshStepsTakeWhatTheHostHolds() throws Exception {
        fill = Robolectric.buildActivity(FillBaseInfoActivity.class).setup().get();
        FillBaseInfoActivity host = (FillBaseInfoActivity) fill;
        fillStep1("已婚");
        click(R.id.next_StepBt1);
        assertTrue(Host.waitFor(() -> fill.findViewById(R.id.next_StepBt2) != null, 5000));

        // A new first step shows the info saved, and its Next saves it again.
        BasicInfoStep1Fragment step1 = new BasicInfoStep1Fragment();
        boolean[] moved = new boolean[1];
        step1.setCallback(fragment -> moved[0] = true, step1);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fillbaseinfo_step, step1).commitNow();
        // The new fragment is filled from the host, so the company name typed earlier shows
        // without any typing.
        assertEquals("北京某某科技有限公司", text(R.id.edit_CompanyName));
        click(R.id.next_StepBt1);
        assertTrue("toast " + Host.lastToast(), Host.waitFor(() -> moved[0], 5000));

        // A new photo step shows the photos the host holds; their uploads fail on submit and the
        // retry markers send them again. An empty answer to the submit lets it be tapped again.
        host.applicantId = (String) current().get("loanApplySerialNo");
        String[] files = {"F", "R", "E_CLONE", "X_CLONE"};
        for (String name : files) {
            writeJpeg(new File(TempDirs.temporaryPath + name + ".JPEG"));
        }
        // The host's four photo paths point at the JPEGs just written, so the new photo step
        // starts with all four.
        host.frontPhotoPath = TempDirs.temporaryPath + "F.JPEG";
        host.backPhotoPath = TempDirs.temporaryPath + "R.JPEG";
        host.inHandPhotoPath = TempDirs.temporaryPath + "E_CLONE.JPEG";
        host.authPhotoPath = TempDirs.temporaryPath + "X_CLONE.JPEG";
        host.getSupportFragmentManager().beginTransaction().replace(R.id.layout_fillbaseinfo_step, new IdPhotoStepFragment()).commitNow();
        ((CheckBox) fill.findViewById(R.id.checkBox)).setChecked(true);
        int[] markers = {R.id.tv_failed01, R.id.tv_failed02, R.id.tv_failed03, R.id.tv_failed04};
        // Each round presses submit, checks that the i-th retry marker shows, taps it and waits
        // until the backend holds i+1 photos; round 2, for example, taps tv_failed03 and waits for
        // 3.
        for (int i = 0; i < markers.length; i++) {
            click(R.id.next_StepBt4);
            assertTrue(fill.findViewById(markers[i]).isShown());
            click(markers[i]);
            // A final copy of i, because the lambda can only capture an effectively final
            // variable.
            int uploaded = i + 1;
            assertTrue(Host.waitFor(() -> pictures().size() == uploaded, 5000));
            answered();
        }
        // The finish endpoint answers 200 with an empty body; the handler writes the reply itself
        // through ex.send and returns null.
        server.post("/rest/apply/finish", ex -> {
            ex.send(200, "application/json", new byte[0]);
            return null;
        });
        click(R.id.next_StepBt4);
        answered();
        // After the empty answer, submit is enabled again and no loading dialog is left showing.
        assertTrue(fill.findViewById(R.id.next_StepBt4).isEnabled());
        assertFalse(loading());
    }

    @Test
    public void pickerItemsMapToTheCodesSent() {
        FillBaseInfoActivity host = Robolectric.buildActivity(FillBaseInfoActivity.class).setup().get();
        // true where the picker array must offer every label of the map.
        assertLabels(host, host.educationMap, R.array.edu_name, true);
        assertLabels(host, host.companyTypeMap, R.array.industry, true);
        assertLabels(host, host.housingMap, R.array.living_situation, true);
        assertLabels(host, host.marriageMap, R.array.marital_status, true);
        // Both relation arrays map into the one relationMap, so each offers only part of its
        // labels.
        assertLabels(host, host.relationMap, R.array.contact_relation, false);
        assertLabels(host, host.relationMap, R.array.family_relation, false);
        // The Java literal holds a single backslash between the two parts of the label.
        assertEquals("D", host.getKeyByValue(host.educationMap, "大学专科\\专科学校"));
        assertEquals("L", host.getKeyByValue(host.companyTypeMap, "私营企业"));
        assertEquals("C", host.getKeyByValue(host.marriageMap, "已婚"));
    }

    @Test
    public void zoomShowsThePhotoItIsOpenedWith() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.JPEG");
        writeJpeg(photo);
        // The "bitmap" extra carries a file path, not a bitmap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomPhotoActivity.class).putExtra("bitmap", photo.getPath());
        Activity zoom = Robolectric.buildActivity(ZoomPhotoActivity.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) zoom.findViewById(R.id.id_preview_camera_iv)).getDrawable();
        // 64 is the width writeJpeg draws, so the drawable shows that file.
        assertEquals(64, shown.getBitmap().getWidth());
        zoom.findViewById(R.id.close_preview).performClick();
        // The close button finishes the zoom screen.
        assertTrue(zoom.isFinishing());
    }

    /** Every item of the picker is a label of the map; all labels are offered where all are. */
    private static void assertLabels(FillBaseInfoActivity host, HashMap<String, String> map, int array, boolean all) {
        // getKeyByValue is expected to find a key for each item of the string array; the item is
        // the message when it finds none.
        String[] items = host.getResources().getStringArray(array);
        for (String item : items) {
            assertNotNull(item, host.getKeyByValue(map, item));
        }
        if (all) {
            // Compared as sorted sets, so order and duplicates in the array don't matter.
            assertEquals(new TreeSet<>(map.values()), new TreeSet<>(Arrays.asList(items)));
        }
    }

    /** Two phone contacts, the way the contacts provider lists them. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contacts list is asked on a "/contacts" path, and every other query is taken as
            // a phone lookup.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                cursor.addRow(new Object[]{1, "张三", 1});
                cursor.addRow(new Object[]{2, "李四", 1});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Contact 1 is matched by a selection ending in "= 1" and gets a spaced number, and
            // any other contact gets a dashed one; the digits-only check relies on the dashed one.
            cursor.addRow(new Object[]{selection.endsWith("= 1") ? "139 0000 0001" : "139-0000-0002"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Every write is a no-op; only the query is used.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media provider's file scan, which a camera's file target passes; it keeps the file. */
    public static class MediaScanner extends PhoneContacts {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Hands back a file Uri for the path in arg under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** A loading spinner is on screen. */
    private static boolean loading() {
        // The shadow lists dialogs that were shown at any time, so isShowing is checked too.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing());
    }

    /** Every request answered and the answers delivered. */
    private static void answered() {
        // Waits up to 5 seconds until no OkHttp call is running, then lets Host settle so the
        // callbacks run.
        assertTrue(Host.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000));
        Host.settle(0);
    }

    private void fillStep1(String marriage) {
        // The saved info loads first, and would overwrite what is typed before it arrives.
        answered();
        click(R.id.layout_Academic);
        Host.pick("大学本科");
        click(R.id.layout_Work);
        Host.pick("私营企业");
        type(R.id.edit_CompanyName, "北京某某科技有限公司");
        type(R.id.edit_CompanyPhone, "010-12345678");
        click(R.id.layout_ChooseCity);
        // Called without a label, so Host chooses the city.
        Host.pick();
        type(R.id.edit_DetailAddress, "某某路1号");
        click(R.id.layout_HousingSate);
        Host.pick("租房");
        click(R.id.layout_MarrySate);
        Host.pick(marriage);
    }

    /** Step 2 of a single applicant: a friend and the mother. */
    private void fillSingleContacts() {
        type(R.id.edit_ContactsName, "李四");
        type(R.id.edit_ContactsPhone, "13900000002");
        click(R.id.layout_ContactsRelationShip);
        Host.pick("朋友");
        type(R.id.edit_FamilyName, "张母");
        type(R.id.edit_FamilyPhone, "13900000004");
        click(R.id.layout_FamilyRelationShip);
        Host.pick("母亲");
    }

    /** The plan of one good, calculated and confirmed on the stand-in as the installment screen does. */
    private void confirmPlan() throws Exception {
        // The down payment of 246 is 30 percent of the 820.0 goods amount.
        JsonObject plan = new JsonObject();
        plan.addProperty("cityCode", "110100");
        plan.addProperty("downPaymentRatio", 30);
        plan.addProperty("downPaymentAmount", "246");
        plan.add("goods", new Gson().toJsonTree(new String[]{"100005"}));
        plan.addProperty("loanTerm", "12");
        plan.addProperty("goodsAmount", "820.0");
        plan.addProperty("flexiblePayBag", "Y");
        plan.addProperty("personalInsurance", "N");
        // The calculated loanAmount and monthlyPayment are copied into the plan, so the confirm
        // call sends the values the server worked out.
        JsonObject trial = post("/rest/instalment/calculate", plan).getAsJsonObject("data");
        plan.add("loanAmount", trial.get("loanAmount"));
        plan.add("monthlyPayment", trial.get("monthlyPayment"));
        assertEquals(0, post("/rest/instalment/confirm", plan).get("state").getAsInt());
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        // Uses HttpURLConnection directly rather than OkHttp, so these calls don't count among the
        // dispatcher's running calls.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("Authorization", "Bearer " + AppPreferences.getInstance().getToken());
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // The "\A" delimiter makes next() return the whole body as one token; a 4xx or 5xx
            // status makes getInputStream throw instead.
            return new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), JsonObject.class);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> current() {
        // The server keeps the application being filled under "applyCurrent".
        return (Map<String, Object>) user.data.get("applyCurrent");
    }

    private Map<?, ?> pictures() {
        Object pictures = current().get("pictures");
        // Before the first upload there is no pictures entry, and an empty map lets the size
        // checks start at 0.
        return pictures == null ? new HashMap<>() : (Map<?, ?>) pictures;
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 64×40 grey image compressed as JPEG, real enough for decoding and upload.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void click(int id) {
        fill.findViewById(id).performClick();
    }

    private void type(int id, String value) {
        Host.type(fill, id, value);
    }

    private String text(int id) {
        return Host.text(fill, id);
    }
}

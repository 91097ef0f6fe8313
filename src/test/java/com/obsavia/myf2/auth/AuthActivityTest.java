/*
 * Tests the identity-authentication screen and the liveness step against an in-process
 * BackendServer, with a user who is signed in but not yet verified. fill and formWithCode type the
 * form, request an SMS code and tick the agreement. submit enters a code and taps the submit
 * button, and started waits for the next start request. Results are checked on both sides: toasts
 * and start requests in the app, and the user record in server.state. Scan results come from
 * resultOf, which builds the scan activity directly and hands its result to onActivityResult
 * instead of letting the app launch it.
 */
package com.obsavia.myf2.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.megvii.demo.LivenessActivity;
import com.megvii.demo2.IDCardScanActivity;
import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;
import com.obsavia.myf2.widget.gesturepassword.LockSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import static com.obsavia.myf2.Host.type;
import static com.obsavia.myf2.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Identity authentication (four elements and an SMS code) and the liveness check after it. The
 * Face++ licence is refused, so the scans are tried from behind the check: their stand-ins'
 * results are delivered to onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * Also typed as the reserved phone, so lastSmsCode(MOBILE) reads the code the app requested.
     */
    private static final String MOBILE = "13800138000";
    private static final String ID_NO = "110101199001011237";
    private static final String ICBC_DEBIT = "6222021234567890128";

    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws IOException {
        // External storage is reported as mounted before any screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Host.startBackend();
        // false leaves both validations at "0", so every test starts unverified.
        user = Host.signIn(server, MOBILE, "pw123456", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedIdentityIsBoundAndOpensTheLivenessCheck() {
        // formWithCode returns only after the code button counts down, so the success toast is
        // already there.
        AuthActivity auth = formWithCode(ICBC_DEBIT);
        assertEquals("验证码发送成功", Host.lastToast());
        // The code is read from the server's state, so it is the one actually sent.
        submit(auth, server.state.lastSmsCode(MOBILE));

        Intent next = started();
        assertEquals(BetweenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", user.identityValidation);
        assertEquals("张三", user.name);
        Map<String, Object> card = user.bankCards.get(0);
        assertEquals(ICBC_DEBIT, card.get("bankCardNo"));
        assertEquals("中国工商银行", card.get("bankName"));
        // user info and status are refreshed
        AppPreferences prefs = AppPreferences.getInstance();
        // User info and status are refetched asynchronously after the bind, so the test waits for
        // the identity flag instead of reading it at once.
        assertTrue(Host.waitFor(() -> prefs.getUserInfo() != null && prefs.getAuthed() != null
                && "1".equals(prefs.getAuthed().identityValidation), 5000));
        assertEquals(ID_NO, prefs.getUserInfo().identityNo);
    }

    @Test
    public void refusedBindShowsWhy() {
        AuthActivity auth = formWithCode(ICBC_DEBIT);
        String code = server.state.lastSmsCode(MOBILE);
        // Any code other than the sent one: 000000, or 111111 if 000000 was sent.
        submit(auth, code.equals("000000") ? "111111" : "000000");
        assertTrue(Host.waitFor(() -> "验证码错误，请重新输入".equals(Host.lastToast()), 5000));

        // the card was bound to another account meanwhile: 19000
        User other = server.state.addUser("13900139000", "pw123456");
        // With the card listed on a second user, the server refuses it even with the correct code.
        other.bankCards.add(Collections.<String, Object>singletonMap("bankCardNo", ICBC_DEBIT));
        submit(auth, code);
        assertTrue(Host.waitFor(() -> "该银行卡已鉴权过".equals(Host.lastToast()), 5000));
        // A refused bind leaves the user unverified, starts nothing and keeps the form open.
        assertEquals("0", user.identityValidation);
        assertNull(Host.nextStarted());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void inputChecks() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Each tap on get-code names the first empty field; filling that field moves the check on
        // to the next one.
        String[] missing = {"请输入姓名", "请输入身份证号", "请输入借记卡号", "请输入预留手机号"};
        int[] fields = {R.id.et_name, R.id.et_IDCard, R.id.et_bank, R.id.et_phone};
        // The phone value is two digits too long; the assertion after the loop expects the field
        // to keep only the 11-digit number.
        String[] values = {"张三", ID_NO, ICBC_DEBIT, MOBILE + "99"};
        for (int i = 0; i < missing.length; i++) {
            auth.findViewById(R.id.tv_getCode).performClick();
            assertEquals(missing[i], Host.lastToast());
            type(auth, fields[i], values[i]);
        }
        assertEquals(MOBILE, text(auth, R.id.et_phone));

        // the card is checked when its field loses focus
        type(auth, R.id.et_bank, "6222021234567890120");
        // Focus moves into the card field and back out, which runs the card check.
        leaveCardField(auth);
        assertEquals("银行卡号不合法", Host.lastToast());
        type(auth, R.id.et_bank, "6228361234567890123");
        leaveCardField(auth);
        assertEquals("请输入正确的借记卡号", Host.lastToast());

        // submit needs the code and the agreement; an over-long name is refused
        type(auth, R.id.et_code, "123456");
        assertFalse(auth.findViewById(R.id.tv_do).isEnabled());
        ((CheckBox) auth.findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(auth.findViewById(R.id.tv_do).isEnabled());
        // new char[41] gives 41 '\0' characters, each replaced to make a 41-character name.
        type(auth, R.id.et_name, new String(new char[41]).replace('\0', '张'));
        auth.findViewById(R.id.tv_do).performClick();
        assertEquals("您输入的姓名超过字数限制", Host.lastToast());
        // The refusal leaves submit disabled again.
        assertFalse(auth.findViewById(R.id.tv_do).isEnabled());
        // No code request reached the server, because every tap stopped at a missing field.
        assertNull(server.state.lastSmsCode(MOBILE));
    }

    /**
     * The card submitted is the one in the field: a debit card typed over one looked up before,
     * and not a credit card typed without leaving the field.
     */
    @Test
    public void theCardInTheFieldIsTheOneChecked() {
        // A credit card typed without leaving the field is still refused on submit.
        AuthActivity credit = formWithCode("6228361234567890123");
        submit(credit, server.state.lastSmsCode(MOBILE));
        assertEquals("请输入正确的借记卡号", Host.lastToast());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.et_bank, ICBC_DEBIT);
        leaveCardField(auth);
        // fill types a new number without leaving the field; the bind must use that number, not
        // the one looked up on focus loss.
        fill(auth, "6228481234567890128");
        submit(auth, server.state.lastSmsCode(MOBILE));
        assertNotNull(started());
        assertEquals("6228481234567890128", user.bankCards.get(0).get("bankCardNo"));
        assertEquals("中国农业银行", user.bankCards.get(0).get("bankName"));
    }

    @Test
    public void refusedFacePlusLicenceStopsIdScanAndLiveness() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // With the licence refused, the scan button only shows a toast and starts nothing.
        auth.findViewById(R.id.iv_camera_idcard).performClick();
        assertEquals("IDCard 授权失败", Host.lastToast());
        assertNull(Host.nextStarted());

        // BetweenActivity runs its own licence check during setup.
        Robolectric.buildActivity(BetweenActivity.class).setup();
        assertEquals("活体检测 授权失败", Host.lastToast());
        assertNull(Host.nextStarted());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedCardsFillTheFormAndAreBound() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // a plain card front is not read: name and ID number are left to be typed
        auth.onActivityResult(0, Activity.RESULT_OK, resultOf(IDCardScanActivity.class, new Intent().putExtra("side", 0)));
        // The result is treated as handled once the dialog shown while processing it closes.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("", text(auth, R.id.et_name));

        // These properties are set only around this call; the next assertions expect the name and
        // ID number fields to be filled from it. They are cleared in finally so later calls see a
        // plain front.
        System.setProperty("myf2.scan.name", "李四");
        System.setProperty("myf2.scan.number", "110101198503151235");
        try {
            auth.onActivityResult(0, Activity.RESULT_OK, resultOf(IDCardScanActivity.class, new Intent().putExtra("side", 0)));
        } finally {
            System.clearProperty("myf2.scan.name");
            System.clearProperty("myf2.scan.number");
        }
        assertTrue(Host.waitFor(() -> "李四".equals(text(auth, R.id.et_name)), 5000));
        assertEquals("110101198503151235", text(auth, R.id.et_IDCard));
        // A result with request code 2 and a StringS extra fills the card field as given, spaces
        // included.
        auth.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("StringS", "6228 4812 3456 7890 128"));
        assertEquals("6228 4812 3456 7890 128", text(auth, R.id.et_bank));
        // null keeps the scanned card; the name is already filled, so only phone, code and
        // agreement are done.
        fill(auth, null);
        submit(auth, server.state.lastSmsCode(MOBILE));

        assertNotNull(started());
        assertEquals("李四", user.name);
        assertEquals("110101198503151235", user.identityNo);
        Map<String, Object> card = user.bankCards.get(0);
        // The bound number has the scan's spaces removed.
        assertEquals("6228481234567890128", card.get("bankCardNo"));
        assertEquals("中国农业银行", card.get("bankName"));
        assertEquals("01030000", card.get("bankCode"));
    }

    @Test
    public void livenessUploadPassesFaceValidation() {
        // Sets the server record as a finished identity step would leave it.
        user.name = "张三";
        user.identityNo = ID_NO;
        user.identityValidation = "1";
        // the ID card front scanned on the authentication page goes with the liveness frames
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The front scanned here goes with the liveness upload, as the idCardFront assertion below
        // checks.
        auth.onActivityResult(0, Activity.RESULT_OK, resultOf(IDCardScanActivity.class, new Intent().putExtra("side", 0)));

        BetweenActivity between = Robolectric.buildActivity(BetweenActivity.class).setup().get();
        // Request code 111 with the liveness activity's result starts the upload.
        between.onActivityResult(111, Activity.RESULT_OK, resultOf(LivenessActivity.class, new Intent()));

        // Success moves on to gesture-lock setup and closes BetweenActivity.
        assertEquals(LockSetActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(between.isFinishing());
        assertEquals("1", user.faceValidation);
        assertTrue(((byte[]) user.data.get("idCardFront")).length > 0);
        assertTrue(Host.waitFor(() -> "1".equals(AppPreferences.getInstance().getAuthed().faceValidation), 5000));
    }

    private AuthActivity formWithCode(String card) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        fill(auth, card);
        return auth;
    }

    /**
     * Types the fields a scan left empty (the card too unless null), asks for the SMS code and
     * ticks the agreement.
     */
    private void fill(AuthActivity auth, String card) {
        // Name and ID number are typed together only when the name is empty, so a scan that filled
        // the name is taken to have filled the number too.
        if (text(auth, R.id.et_name).isEmpty()) {
            type(auth, R.id.et_name, "张三");
            type(auth, R.id.et_IDCard, ID_NO);
        }
        if (card != null) {
            type(auth, R.id.et_bank, card);
        }
        type(auth, R.id.et_phone, MOBILE);
        auth.findViewById(R.id.tv_getCode).performClick();
        // A disabled button showing a seconds countdown is the sign the code request went through.
        assertTrue(Host.waitFor(() -> !auth.findViewById(R.id.tv_getCode).isEnabled()
                && ((TextView) auth.findViewById(R.id.tv_getCode)).getText().toString().contains("秒"), 5000));
        ((CheckBox) auth.findViewById(R.id.checkbox)).setChecked(true);
    }

    private static void submit(AuthActivity auth, String code) {
        type(auth, R.id.et_code, code);
        auth.findViewById(R.id.tv_do).performClick();
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        // Asks for 5 s, but waitFor allows at least 30 s.
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted()) != null, 5000));
        return next[0];
    }

    private static void leaveCardField(Activity activity) {
        // Focus in and then out, so the card field's focus-loss check runs.
        activity.findViewById(R.id.et_bank).requestFocus();
        activity.findViewById(R.id.et_phone).requestFocus();
    }

    /**
     * What a stand-in scan activity returns for the request.
     */
    private static Intent resultOf(Class<? extends Activity> type, Intent request) {
        // setup runs the scan activity, which must have set RESULT_OK before its result intent is
        // used.
        Activity scan = Robolectric.buildActivity(type, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        return shadowOf(scan).getResultIntent();
    }
}

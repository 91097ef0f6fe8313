// Backend stand-in (test scope): identity authentication (name, ID number, debit card and its
// mobile, bound with an SMS code), the liveness upload, the supported banks, the app update
// download, the ID-card OCR, signing and the pay code of an application, its supplementary
// documents and mobile-operator check, the repayment-day change of contracts, and feedback.
package com.obsavia.myf2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Applications, contracts and bank cards are the plain maps of {@link User} (keys = the JSON
 * fields of the app's beans). Reference data: stubs/server/data banks.json, patch_items.json and
 * mobile_operators.json.
 */
public class UserCenterHandlers implements Handlers {

    /** /rest/identityCertify/bind: the card was authenticated before. */
    public static final int STATE_CARD_BOUND = 19000;
    /** /rest/mobileOperator/submit: the operator sent an SMS code that must be entered. */
    public static final int STATE_NEED_SMS_CODE = 39001;

    public static final String BANKS = "banks.json";
    public static final String PATCH_ITEMS = "patch_items.json";
    public static final String MOBILE_OPERATORS = "mobile_operators.json";

    /** User.data key: the four elements the last identity SMS code was sent for. */
    public static final String IDENTITY_PENDING = "identityPending";
    /** User.data key: the ID card front photo sent with the liveness frames (bytes, maybe none). */
    public static final String ID_CARD_FRONT = "idCardFront";
    /** State.shared key: the feedback received (a List of maps). */
    public static final String FEEDBACK = "feedback";
    /** How long a pay code may be used. */
    public static final int PAY_CODE_LIFETIME_SECONDS = 120;
    public static final String DEBIT_CARD = "借记卡";

    @Override
    public void register(BackendServer server) {
        server.post("/rest/identityCertify/verifyCode", ex -> identityCode(server, ex));
        server.post("/rest/identityCertify/bind", ex -> identityBind(server, ex));
        server.post("/rest/user/live/detection", ex -> liveness(ex));
        server.get("/banks/support", ex -> Answer.data(HomeHandlers.serverData(BANKS).get("data")));
        server.get("/download/*", ex -> download(ex));
        server.post("/ocr/idcard", ex -> idCardOcr(ex));
        server.on("*", "/showQuickPayProtocol", ex -> quickPayProtocol(ex));
        server.on("*", "/rest/showProtocol", ex -> loanProtocol(ex));
        server.on("*", "/rest/showAutoDebitProtocol", ex -> autoDebitProtocol(ex));

        server.get("/rest/apply/obligation", ex -> obligation(server, ex.requireUser()));
        server.post("/confirmLoanAgreement", ex -> confirmAgreement(ex));
        server.get("/rest/apply/payment", ex -> payCode(server, ex));

        server.get("/rest/apply/patch", ex -> patchItems(server, ex));
        server.get("/patch/icon/*", ex -> patchIcon(ex));
        server.post("/apply/save/patch", ex -> savePatch(ex));
        server.get("/rest/mobileOperator/type", ex -> operatorType(server, ex));
        server.post("/rest/mobileOperator/submit", ex -> operatorSubmit(server, ex));
        server.post("/rest/mobileOperator/password/resetCode", ex -> operatorResetCode(server, ex));

        server.get("/rest/contracts/flexiblePaymentBag", ex -> adjustableContracts(ex.requireUser()));
        server.post("/rest/contract/update/repay_date", ex -> changeRepayDate(ex));

        server.post("/rest/feedback", ex -> feedback(server, ex));
    }

    // ---- identity authentication ----

    /**
     * Checks the four elements and sends an SMS code to the card's mobile (printed on the
     * console); bind must then carry the same elements and that code.
     */
    static Answer identityCode(BackendServer server, Exchange ex) throws IOException {
        User user = ex.requireUser();
        JsonObject body = ex.jsonObject();
        Map<String, Object> elements = fourElements(body);
        user.data.put(IDENTITY_PENDING, elements);
        server.state.newSmsCode((String) elements.get("bankCardMobile"));
        return Answer.data(elements);
    }

    /**
     * Binds the debit card and records the user's identity (identityValidation "1"); the first
     * card becomes the default one.
     */
    static Answer identityBind(BackendServer server, Exchange ex) throws IOException {
        User user = ex.requireUser();
        JsonObject body = ex.jsonObject();
        Map<String, Object> elements = fourElements(body);
        String cardNo = (String) elements.get("bankCardNo");
        for (User other : server.state.users.values()) {
            for (Map<String, Object> card : other.bankCards) {
                if (cardNo.equals(card.get("bankCardNo"))) {
                    throw new Refusal(STATE_CARD_BOUND, "该银行卡已被绑定");
                }
            }
            if (other != user && elements.get("identityNo").equals(other.identityNo)) {
                throw new Refusal(BackendServer.STATE_FAILED, "该身份证号已在其他账号认证");
            }
        }
        if (!elements.equals(user.data.get(IDENTITY_PENDING))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先获取验证码");
        }
        if (!server.state.takeSmsCode((String) elements.get("bankCardMobile"), text(body, "verifyCode"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "验证码错误，请重新输入");
        }
        if (!DEBIT_CARD.equals(text(body, "cardType"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请使用借记卡进行认证");
        }
        String bankCode = text(body, "bankCode");
        if (!supportedBank(bankCode)) {
            throw new Refusal(BackendServer.STATE_FAILED, "暂不支持该银行，请更换银行卡");
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bankCardNo", cardNo);
        card.put("bankName", text(body, "bankName"));
        card.put("bankCode", bankCode);
        card.put("cardName", text(body, "cardName"));
        card.put("cardType", DEBIT_CARD);
        card.put("bankCardMobile", elements.get("bankCardMobile"));
        card.put("isDefault", user.bankCards.isEmpty() ? "1" : "0");
        user.bankCards.add(card);
        user.name = (String) elements.get("realName");
        user.identityNo = (String) elements.get("identityNo");
        user.identityValidation = "1";
        user.data.remove(IDENTITY_PENDING);
        return Answer.ok();
    }

    static Map<String, Object> fourElements(JsonObject body) {
        Map<String, Object> elements = new LinkedHashMap<>();
        String realName = text(body, "realName");
        if (realName.isEmpty() || realName.length() > 40) {
            throw new Refusal(BackendServer.STATE_FAILED, "请输入正确的姓名");
        }
        String identityNo = text(body, "identityNo").toUpperCase();
        if (!validIdentityNo(identityNo)) {
            throw new Refusal(BackendServer.STATE_FAILED, "身份证号码不正确");
        }
        String cardNo = text(body, "bankCardNo").replace(" ", "");
        if (!cardNo.matches("\\d{12,19}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "银行卡号不正确");
        }
        String mobile = text(body, "bankCardMobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "预留手机号格式不正确");
        }
        elements.put("realName", realName);
        elements.put("identityNo", identityNo);
        elements.put("bankCardNo", cardNo);
        elements.put("bankCardMobile", mobile);
        return elements;
    }

    /**
     * 18 characters whose last one is the GB 11643 check character of the first 17 digits.
     */
    static boolean validIdentityNo(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return id.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    static boolean supportedBank(String bankCode) throws IOException {
        for (JsonElement bank : HomeHandlers.serverData(BANKS).getAsJsonArray("data")) {
            if (bank.getAsJsonObject().get("bankCode").getAsString().equals(bankCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The liveness frames of an identified user. delta must be the one the liveness check gave
     * for its best frame ("base64 sha256 of the best frame:capture millis").
     */
    static Answer liveness(Exchange ex) {
        User user = ex.requireUser();
        if (!"1".equals(user.identityValidation)) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先完成身份认证");
        }
        for (String frame : new String[]{"image1", "image2", "image3"}) {
            if (decode(ex.param(frame)).length == 0) {
                throw new Refusal(BackendServer.STATE_FAILED, "活体检测照片缺失，请重试");
            }
        }
        byte[] best = decode(ex.param("imageBest"));
        String delta = ex.param("delta");
        if (best.length == 0 || delta == null || !delta.startsWith(sha256(best) + ":")) {
            throw new Refusal(BackendServer.STATE_FAILED, "活体检测未通过，请重试");
        }
        // the ID card front sent with the frames, when it was scanned
        user.data.put(ID_CARD_FRONT, decode(ex.param("imageIdCardFront")));
        user.faceValidation = "1";
        return Answer.ok();
    }

    /**
     * The ID-card OCR service (OcrConfig): it reads the holder from the QR code that the ID-card
     * scan stand-in draws on a card front (line 1 the ID number, line 2 the name). A photo without
     * one is answered as the service answers an image it cannot recognise; the app then leaves
     * name and ID number to be typed.
     */
    static Answer idCardOcr(Exchange ex) {
        Exchange.Part image = ex.file("image");
        if (ex.param("api_key") == null || ex.param("api_secret") == null) {
            return new Answer().with("error_message", "MISSING_ARGUMENTS: api_key");
        }
        if (image == null || image.bytes.length == 0) {
            return new Answer().with("error_message", "MISSING_ARGUMENTS: image");
        }
        try {
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(image.bytes));
            if (photo != null) {
                int[] pixels = photo.getRGB(0, 0, photo.getWidth(), photo.getHeight(), null, 0, photo.getWidth());
                String[] holder = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(photo.getWidth(), photo.getHeight(), pixels)))).getText().split("\n", 2);
                if (holder.length == 2) {
                    return new Answer().with("legality", Collections.singletonMap("ID Photo", 1.0))
                            .with("id_card_number", holder[0]).with("name", holder[1]);
                }
            }
        } catch (IOException | ReaderException e) {
            // not a card the service can read
        }
        return new Answer().with("error_message", "NO_ID_CARD_FOUND");
    }

    // ---- agreements (pages the WebView shows) ----

    static Object quickPayProtocol(Exchange ex) throws IOException {
        User user = ex.user();
        String who = user == null || user.name == null ? "持卡人" : user.name;
        return ApplyHandlers.page(ex, "快捷支付服务协议", "本人" + who
                + "同意开通快捷支付服务：绑定本人名下借记卡，凭银行预留手机号收到的验证码确认身份，"
                + "并授权按分期合同从该卡扣收应还款项。");
    }

    static Object loanProtocol(Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> app = application(user, ex.required("loanApplySerialNo"));
        return ApplyHandlers.page(ex, "消费分期协议", "借款人" + (user.name == null ? user.mobile : user.name)
                + "（申请编号 " + app.get("loanApplySerialNo") + "）申请分期金额" + str(app.get("loanAmount"))
                + "元，分" + str(app.get("loanTerm")) + "期偿还，每期应还" + str(app.get("monthlyPayment"))
                + "元，月费率" + str(app.get("monthlyRate")) + "。借款人应按期足额还款，逾期将承担相应责任。");
    }

    static Object autoDebitProtocol(Exchange ex) throws IOException {
        User user = ex.requireUser();
        String cardNo = ex.param("bankCardNo");
        Map<String, Object> card = null;
        for (Map<String, Object> candidate : user.bankCards) {
            if (candidate.get("bankCardNo").equals(cardNo) || (cardNo == null && "1".equals(candidate.get("isDefault")))) {
                card = candidate;
            }
        }
        if (card == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "未找到该银行卡");
        }
        String no = str(card.get("bankCardNo"));
        return ApplyHandlers.page(ex, "自动扣款协议", "本人" + (user.name == null ? user.mobile : user.name)
                + "授权在每期还款日从" + str(card.get("bankName")) + "尾号" + no.substring(Math.max(0, no.length() - 4))
                + "的借记卡自动扣收当期应还款项。");
    }

    // ---- app update ----

    /**
     * An update package named by the last path segment (a small archive made on request).
     */
    static Object download(Exchange ex) throws IOException {
        String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
        if (!name.endsWith(".apk")) {
            throw new Refusal(BackendServer.STATE_NOT_FOUND, "文件不存在: " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\r\nCreated-By: backend stand-in\r\nName: " + name + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        ex.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
        return null;
    }

    // ---- signing and pay code ----

    /**
     * The user's latest application (they are kept newest first) waiting for signing ("A") or for
     * its down payment ("N"), after the lender's decisions due by now.
     */
    static Answer obligation(BackendServer server, User user) {
        CheckHandlers.advance(server, user);
        for (Map<String, Object> app : user.applications) {
            String state = str(app.get("applyState"));
            if ("A".equals(state) || "N".equals(state)) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("contractNo", app.get("contractNo"));
                data.put("loanApplySerialNo", app.get("loanApplySerialNo"));
                data.put("applyState", state);
                return Answer.data(data);
            }
        }
        return Answer.ok().with("showMessage", "您暂无待签约或待付款的申请");
    }

    /**
     * Signing the loan agreement of an approved application ("A"): it then waits for its down
     * payment ("N"), under its contract number.
     */
    static Answer confirmAgreement(Exchange ex) {
        User user = ex.requireUser();
        Map<String, Object> app = application(user, ex.required("loanApplySerialNo"));
        if (!"A".equals(str(app.get("applyState")))) {
            throw new Refusal(BackendServer.STATE_FAILED, "该申请当前不可签约");
        }
        app.put("signTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        app.put("applyState", "N");
        return Answer.ok();
    }

    /**
     * The pay code of a signed application ("N"): the same code until its lifetime ends, then a
     * new one.
     */
    static Answer payCode(BackendServer server, Exchange ex) {
        User user = ex.requireUser();
        String contractNo = ex.required("contractNo");
        Map<String, Object> app = null;
        for (Map<String, Object> candidate : user.applications) {
            if (contractNo.equals(str(candidate.get("contractNo")))) {
                app = candidate;
            }
        }
        if (app == null || !"N".equals(str(app.get("applyState")))) {
            throw new Refusal(BackendServer.STATE_FAILED, "该合同暂无付款码");
        }
        long now = System.currentTimeMillis();
        Object expires = app.get("paymentCodeExpires");
        if (!(expires instanceof Long) || (Long) expires <= now) {
            app.put("paymentSerialNo", "28" + server.state.digits(16));
            expires = now + PAY_CODE_LIFETIME_SECONDS * 1000L;
            app.put("paymentCodeExpires", expires);
        }
        Object downPayment = app.containsKey("downPaymentAmount") ? app.get("downPaymentAmount") : app.get("downPayment");
        Object downPaymentRate = app.containsKey("downPaymentRatio") ? app.get("downPaymentRatio") : app.get("downPaymentRate");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("paymentSerialNo", app.get("paymentSerialNo"));
        data.put("paymentCode", app.get("paymentSerialNo"));
        data.put("leftLifeSeconds", String.valueOf(Math.max(1, ((Long) expires - now + 999) / 1000)));
        data.put("hasDownPayment", number(downPayment) > 0 ? "1" : "0");
        data.put("downPayment", downPayment == null ? "0" : str(downPayment));
        data.put("downPaymentRate", str(downPaymentRate));
        return Answer.data(data);
    }

    // ---- supplementary documents ----

    /**
     * The documents still missing for an application that was sent back for them ("B"/"X"): the
     * application's "patchItems" keys, else every item of patch_items.json.
     */
    static Answer patchItems(BackendServer server, Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> app = patchable(application(user, ex.required("loanApplySerialNo")));
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject item : requestedItems(app)) {
            String key = item.get("key").getAsString();
            if (!supplied(app).containsKey(key)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("icon", server.baseUrl() + "/patch/icon/" + key + ".png");
                row.put("displayTip", item.get("displayTip").getAsString());
                row.put("key", key);
                items.add(row);
            }
        }
        return Answer.data(items);
    }

    /**
     * A document icon: the item's key on a plain tile.
     */
    static Object patchIcon(Exchange ex) throws IOException {
        String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
        String key = name.isEmpty() ? "?" : name.substring(0, 1);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x3F7FD8));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString(key, 32 - g.getFontMetrics().stringWidth(key) / 2, 45);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.send(200, "image/png", png.toByteArray());
        return null;
    }

    /**
     * One photo of a handed-in application ("picture" part, by "type"; ApplyHandlers answers
     * /rest/upload/picture and passes these on); while documents are asked for, it supplies that
     * item.
     */
    static Answer uploadPicture(Exchange ex) {
        User user = ex.requireUser();
        Map<String, Object> app = application(user, ex.required("loanApplySerialNo"));
        String type = ex.required("type");
        Exchange.Part picture = ex.file("picture");
        if (picture == null || picture.bytes.length == 0) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择要上传的照片");
        }
        pictures(app).put(type, picture.bytes);
        if (isPatchable(app)) {
            supplied(app).put(type, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return Answer.ok();
    }

    /**
     * Hands the supplied documents in: the application goes back to review ("U") once every
     * requested item is supplied.
     */
    static Answer savePatch(Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> app = patchable(application(user, ex.required("loanApplySerialNo")));
        List<String> missing = new ArrayList<>();
        for (JsonObject item : requestedItems(app)) {
            if (!supplied(app).containsKey(item.get("key").getAsString())) {
                missing.add(item.get("displayTip").getAsString());
            }
        }
        if (!missing.isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先补充：" + String.join("、", missing));
        }
        app.put("applyState", "U");
        return Answer.ok();
    }

    static List<JsonObject> requestedItems(Map<String, Object> app) throws IOException {
        Object wanted = app.get("patchItems");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : HomeHandlers.serverData(PATCH_ITEMS).getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (!(wanted instanceof List) || ((List<?>) wanted).contains(item.get("key").getAsString())) {
                items.add(item);
            }
        }
        return items;
    }

    static boolean isPatchable(Map<String, Object> app) {
        String state = str(app.get("applyState"));
        return "B".equals(state) || "X".equals(state);
    }

    static Map<String, Object> patchable(Map<String, Object> app) {
        if (!isPatchable(app)) {
            throw new Refusal(BackendServer.STATE_FAILED, "该申请当前无需补充资料");
        }
        return app;
    }

    /** Application key "patchSupplied": item key -> when it was supplied. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> supplied(Map<String, Object> app) {
        return (Map<String, Object>) app.computeIfAbsent("patchSupplied", k -> new LinkedHashMap<String, Object>());
    }

    /** Application key "pictures": upload type -> the photo's bytes. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> pictures(Map<String, Object> app) {
        return (Map<String, Object>) app.computeIfAbsent("pictures", k -> new LinkedHashMap<String, Object>());
    }

    // ---- mobile-operator check (document item "J") ----

    /**
     * The user's mobile and its operator (by number prefix), with a token for this check.
     */
    static Answer operatorType(BackendServer server, Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> app = application(user, ex.required("loanApplySerialNo"));
        JsonObject operator = operator(user.mobile);
        Map<String, Object> check = operatorCheck(app);
        check.put("token", server.state.randomHex(16));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobile", user.mobile);
        data.put("reset_pwd_method", operator.get("reset_pwd_method").getAsString());
        data.put("website", operator.get("website").getAsString());
        data.put("loanApplySerialNo", app.get("loanApplySerialNo"));
        data.put("token", check.get("token"));
        return Answer.data(data);
    }

    /**
     * Without a code: takes the 6-digit service password and has the operator send an SMS code
     * (printed on the console), answering STATE_NEED_SMS_CODE ("repeat" 1 asks again). With a
     * code: the same password and that code complete the check, which supplies item "J"; after a
     * reset code, the password sent with it becomes the new service password.
     */
    static Answer operatorSubmit(BackendServer server, Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> app = application(user, ex.required("loanApplySerialNo"));
        operator(user.mobile);
        String password = ex.param("mobilePassword") == null ? "" : ex.param("mobilePassword").trim();
        if (!password.matches("\\d{6}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "请输入6位数字服务密码");
        }
        Map<String, Object> check = operatorCheck(app);
        String code = ex.param("verifyCode");
        if (code != null && check.remove("resetting") != null) {
            // after a reset code: the password sent is the new service password
            check.put("password", password);
        }
        if (code == null || code.trim().isEmpty()) {
            check.put("password", password);
            server.state.newSmsCode(user.mobile);
            throw new Refusal(STATE_NEED_SMS_CODE, "验证码已发送至" + masked(user.mobile) + "，请输入短信验证码");
        }
        if (!password.equals(check.get("password"))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请重新提交服务密码获取验证码");
        }
        if (!server.state.takeSmsCode(user.mobile, code.trim())) {
            throw new Refusal(BackendServer.STATE_FAILED, "验证码错误，请重新输入");
        }
        check.put("verified", "1");
        check.remove("password");
        if (isPatchable(app)) {
            supplied(app).put("J", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // the app closes the document list on this answer: with nothing else missing, the
            // documents are handed in as /apply/save/patch would
            try {
                savePatch(ex);
            } catch (Refusal stillMissing) {
                // the rest is supplied and handed in from the list later
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", "手机运营商认证成功");
        data.put("mobile", user.mobile);
        data.put("loanApplySerialNo", app.get("loanApplySerialNo"));
        return Answer.data(data);
    }

    /**
     * An SMS code for resetting the service password, where the operator resets by SMS
     * (reset_pwd_method "SMS"; empty where it is reset by calling the operator).
     */
    static Answer operatorResetCode(BackendServer server, Exchange ex) throws IOException {
        User user = ex.requireUser();
        Map<String, Object> app = application(user, ex.required("loanApplySerialNo"));
        JsonObject operator = operator(user.mobile);
        if (!"SMS".equals(operator.get("reset_pwd_method").getAsString())) {
            throw new Refusal(BackendServer.STATE_FAILED, "请致电" + operator.get("hotline").getAsString() + "重置服务密码");
        }
        server.state.newSmsCode(user.mobile);
        operatorCheck(app).put("resetting", "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("content", "验证码已发送至" + masked(user.mobile));
        return Answer.data(data);
    }

    static JsonObject operator(String mobile) throws IOException {
        String prefix = mobile == null || mobile.length() < 3 ? "" : mobile.substring(0, 3);
        for (JsonElement element : HomeHandlers.serverData(MOBILE_OPERATORS).getAsJsonArray("operators")) {
            JsonObject operator = element.getAsJsonObject();
            for (JsonElement p : operator.getAsJsonArray("prefixes")) {
                if (p.getAsString().equals(prefix)) {
                    return operator;
                }
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "暂不支持该手机号所属运营商");
    }

    /** Application key "mobileOperator": token, pending password, verified flag. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> operatorCheck(Map<String, Object> app) {
        return (Map<String, Object>) app.computeIfAbsent("mobileOperator", k -> new LinkedHashMap<String, Object>());
    }

    static String masked(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    // ---- repayment-day change (contracts with the flexible repayment bag) ----

    /** Changes of the repayment day a contract with the flexible repayment bag allows. */
    public static final int REPAY_DATE_CHANGES = 3;

    /**
     * The user's contracts with the flexible repayment bag ("flexiblePayBag" "1"), each with its
     * next unpaid repayment day and whether that day may be changed now ("alterState").
     */
    static Answer adjustableContracts(User user) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> contract : user.contracts) {
            if (!hasPayBag(contract)) {
                continue;
            }
            List<String> dates = repayDates(contract);
            int paid = paidTerms(contract);
            if (paid >= dates.size()) {
                continue;
            }
            String next = dates.get(paid);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("contractNo", contract.get("contractNo"));
            item.put("loanState", str(contract.get("loanState")));
            item.put("loanAmount", str(contract.get("loanAmount")));
            item.put("monthlyPayment", str(contract.get("monthlyPayment")));
            item.put("loanTerm", dates.size());
            item.put("currentTerm", paid + 1);
            item.put("repayDate", next.substring(6));
            item.put("currTermRepayDate", next);
            item.put("nextTermRepayDate", next);
            item.put("nextRepayDate", CheckHandlers.dashed(next));
            item.put("alterState", alterState(contract, next, paid));
            item.put("restUpdateTerms", String.valueOf(REPAY_DATE_CHANGES - changes(contract)));
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemCount", items.size());
        data.put("pageNo", 1);
        data.put("pageCount", 1);
        data.put("items", items);
        return Answer.data(data);
    }

    /**
     * OVERDUE (the next unpaid day has passed), TODAY, FINAL_ADJUSTED (no changes left),
     * ADJUSTED (already changed for this term), else PERMITTED.
     */
    static String alterState(Map<String, Object> contract, String next, int paid) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (next.compareTo(today) < 0) {
            return "OVERDUE";
        }
        if (next.equals(today)) {
            return "TODAY";
        }
        if (changes(contract) >= REPAY_DATE_CHANGES) {
            return "FINAL_ADJUSTED";
        }
        if (Integer.valueOf(paid + 1).equals(contract.get("repayDateChangedTerm"))) {
            return "ADJUSTED";
        }
        return "PERMITTED";
    }

    /**
     * Moves the next unpaid repayment day to repayDate (yyyyMMdd, after today, on day 1 to 28) when
     * it is in that day's month, or keeps it and moves the following term's day there when it is
     * in the next month (the app's "本期" and "下期" change); every later term moves to the same day
     * of its month, and the contract's "repayList" days move with them.
     */
    static Answer changeRepayDate(Exchange ex) {
        User user = ex.requireUser();
        String contractNo = ex.required("contractNo");
        Map<String, Object> contract = null;
        for (Map<String, Object> candidate : user.contracts) {
            if (contractNo.equals(str(candidate.get("contractNo")))) {
                contract = candidate;
            }
        }
        if (contract == null || !hasPayBag(contract)) {
            throw new Refusal(BackendServer.STATE_FAILED, "该合同未购买灵活还款包，不能修改还款日");
        }
        List<String> dates = repayDates(contract);
        int paid = paidTerms(contract);
        if (paid >= dates.size()) {
            throw new Refusal(BackendServer.STATE_FAILED, "该合同已结清");
        }
        String next = dates.get(paid);
        String state = alterState(contract, next, paid);
        if (!"PERMITTED".equals(state)) {
            throw new Refusal(BackendServer.STATE_FAILED, "OVERDUE".equals(state) ? "已逾期，请先还清逾期款项"
                    : "TODAY".equals(state) ? "今天是还款日，暂不可调整"
                    : "ADJUSTED".equals(state) ? "本期已调整过还款日" : "已完成最后一次调整，不能再修改");
        }
        String wanted = ex.required("repayDate");
        Calendar day = parseDay(wanted);
        Calendar old = parseDay(next);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int monthsAfter = (day.get(Calendar.YEAR) - old.get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - old.get(Calendar.MONTH);
        if (wanted.compareTo(today) <= 0 || wanted.equals(next) || monthsAfter < 0 || monthsAfter > 1
                || day.get(Calendar.DAY_OF_MONTH) > 28) {
            throw new Refusal(BackendServer.STATE_FAILED, "请选择本期或下期1日至28日间今天以后的新还款日");
        }
        int from = paid + monthsAfter;
        if (from >= dates.size()) {
            throw new Refusal(BackendServer.STATE_FAILED, "本期为最后一期，只能在本月内调整");
        }
        List<String> moved = new ArrayList<>(dates.subList(0, from));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (int term = from; term < dates.size(); term++) {
            moved.add(format.format(day.getTime()));
            day.add(Calendar.MONTH, 1);
        }
        contract.put("repayDates", new CopyOnWriteArrayList<>(moved));
        Object plan = contract.get("repayList");
        if (plan instanceof List && ((List<?>) plan).size() == moved.size()) {
            for (int term = paid; term < moved.size(); term++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) ((List<?>) plan).get(term);
                row.put("repayDate", CheckHandlers.dashed(moved.get(term)));
            }
        }
        contract.put("repayDateChanges", changes(contract) + 1);
        contract.put("repayDateChangedTerm", paid + 1);
        return Answer.ok();
    }

    /**
     * The contract's "repayDates"; when it has none yet, the days of its "repayList" (the plan the
     * application was made with), else one per term ("loanTerm"), monthly from its
     * "firstRepayDate" (yyyyMMdd), else from a month after it was signed ("signTime") or now.
     */
    @SuppressWarnings("unchecked")
    static List<String> repayDates(Map<String, Object> contract) {
        Object dates = contract.get("repayDates");
        if (dates instanceof List) {
            return (List<String>) dates;
        }
        Object plan = contract.get("repayList");
        if (plan instanceof List && !((List<?>) plan).isEmpty()) {
            List<String> list = new CopyOnWriteArrayList<>();
            for (Object row : (List<?>) plan) {
                list.add(str(((Map<?, ?>) row).get("repayDate")).replace("-", ""));
            }
            contract.put("repayDates", list);
            return list;
        }
        Calendar day;
        String first = str(contract.get("firstRepayDate")).replace("-", "");
        if (first.matches("\\d{8}")) {
            day = parseDay(first);
        } else {
            day = Calendar.getInstance();
            String signed = str(contract.get("signTime"));
            try {
                day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(signed));
            } catch (java.text.ParseException e) {
                // not signed yet: counted from now
            }
            day.add(Calendar.MONTH, 1);
            day.set(Calendar.DAY_OF_MONTH, Math.min(day.get(Calendar.DAY_OF_MONTH), 28));
        }
        int terms = (int) number(contract.get("loanTerm"));
        List<String> list = new CopyOnWriteArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < terms; i++) {
            list.add(format.format(day.getTime()));
            day.add(Calendar.MONTH, 1);
        }
        contract.put("repayDates", list);
        return list;
    }

    /** "flexiblePayBag" "Y" (as the application has it) or "1". */
    static boolean hasPayBag(Map<String, Object> contract) {
        String bag = str(contract.get("flexiblePayBag"));
        return "Y".equals(bag) || "1".equals(bag);
    }

    static int paidTerms(Map<String, Object> contract) {
        return (int) number(contract.get("paidTerms"));
    }

    static int changes(Map<String, Object> contract) {
        return (int) number(contract.get("repayDateChanges"));
    }

    static Calendar parseDay(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(format.parse(yyyyMMdd));
        } catch (java.text.ParseException e) {
            throw new Refusal(BackendServer.STATE_FAILED, "日期格式不正确: " + yyyyMMdd);
        }
        return day;
    }

    // ---- feedback ----

    static Answer feedback(BackendServer server, Exchange ex) {
        User user = ex.requireUser();
        String content = ex.param("content") == null ? "" : ex.param("content").trim();
        if (content.isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "请输入反馈内容");
        }
        if (content.length() > 200) {
            throw new Refusal(BackendServer.STATE_FAILED, "反馈内容不能超过200字");
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> all = (List<Map<String, Object>>) server.state.shared
                .computeIfAbsent(FEEDBACK, k -> new CopyOnWriteArrayList<Map<String, Object>>());
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("mobile", user.mobile);
        entry.put("content", content);
        entry.put("timeStamp", ex.param("timeStamp"));
        all.add(entry);
        return Answer.ok();
    }

    // ---- helpers ----

    static Map<String, Object> application(User user, String serialNo) {
        for (Map<String, Object> app : user.applications) {
            if (serialNo.equals(str(app.get("loanApplySerialNo")))) {
                return app;
            }
        }
        throw new Refusal(BackendServer.STATE_FAILED, "申请单不存在");
    }

    static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static double number(Object value) {
        try {
            return value == null ? 0 : Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static byte[] decode(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return new byte[0];
        }
        try {
            return Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    static String sha256(byte[] bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

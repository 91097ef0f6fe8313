// Backend stand-in (test scope): mobile check, image and SMS codes, registration, password reset
// and change, the logged-in user's validation flags, logout and the registration agreement page.
package com.obsavia.myf2.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class LoginHandlers implements Handlers {

    /** /verifyMobile/ and the SMS code for registration: the mobile already has an account. */
    public static final int STATE_REGISTERED = 10016;
    /** How long an SMS code may be used. */
    public static final long SMS_CODE_LIFETIME_MILLIS = 5 * 60 * 1000;
    /** The cookie that binds an image code to the client that fetched it. */
    public static final String IMAGE_CODE_COOKIE = "VCODESESSION";

    @Override
    public void register(BackendServer server) {
        server.post("/verifyMobile", ex -> verifyMobile(server, ex));
        server.get("/vcode/image", ex -> imageCode(server, ex));
        server.post("/vcode/mobile", ex -> registerSmsCode(server, ex));
        server.post("/register", ex -> register(server, ex));
        server.post("/send/resetverifycode", ex -> resetSmsCode(server, ex));
        server.post("/passwordReset", ex -> passwordReset(server, ex));
        server.post("/rest/update/password", ex -> updatePassword(server, ex));
        server.get("/rest/user/valid", ex -> validation(ex.requireUser()));
        server.post("/rest/logout", ex -> logout(server, ex));
        server.on("*", "/showLoginProtocol", ex -> loginProtocol(ex));
    }

    /**
     * 0 when the mobile may register, STATE_REGISTERED when it has an account.
     */
    static Answer verifyMobile(BackendServer server, Exchange ex) {
        String mobile = mobile(ex);
        if (server.state.user(mobile) != null) {
            return Answer.fail(STATE_REGISTERED, "该手机号已注册，请直接登录");
        }
        return Answer.ok();
    }

    /**
     * A new image code, drawn as a PNG and bound to a new cookie.
     */
    static Object imageCode(BackendServer server, Exchange ex) throws IOException {
        String session = server.state.randomHex(12);
        String code = server.state.newImageCode(session);
        ex.setCookie(IMAGE_CODE_COOKIE, session);
        ex.send(200, "image/png", drawCode(code, server.state.random));
        return null;
    }

    /**
     * The SMS code for registration, sent once the image code matches the cookie's.
     */
    static Answer registerSmsCode(BackendServer server, Exchange ex) {
        String mobile = mobile(ex);
        checkImageCode(server, ex);
        if ("REGISTER".equals(ex.param("action")) && server.state.user(mobile) != null) {
            throw new Refusal(STATE_REGISTERED, "该手机号已注册，请直接登录");
        }
        sendSmsCode(server, mobile);
        return Answer.ok().with("message", "验证码已发送");
    }

    /**
     * A new account from the mobile, password and the SMS code sent to that mobile.
     */
    static Answer register(BackendServer server, Exchange ex) {
        String mobile = mobile(ex, "username");
        if (server.state.user(mobile) != null) {
            throw new Refusal(STATE_REGISTERED, "该手机号已注册，请直接登录");
        }
        String password = password(ex, "password");
        checkSmsCode(server, mobile, ex.required("verifyCode"));
        User user = server.state.addUser(mobile, password);

        Map<String, Object> authority = new LinkedHashMap<>();
        authority.put("authority", "ROLE_USER");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fullName", user.name);
        data.put("id", userId(server, user));
        data.put("token", server.state.issueToken(user));
        data.put("username", user.mobile);
        data.put("accountExpired", false);
        data.put("accountLocked", false);
        data.put("accountNonExpired", true);
        data.put("accountNonLocked", true);
        data.put("credentialsExpired", false);
        data.put("credentialsNonExpired", true);
        data.put("enabled", true);
        data.put("authorities", Collections.singletonList(authority));
        return Answer.data(data);
    }

    /**
     * The SMS code for a password reset, with the request token the reset must bring back.
     */
    static Answer resetSmsCode(BackendServer server, Exchange ex) {
        String mobile = mobile(ex);
        checkImageCode(server, ex);
        User user = server.state.user(mobile);
        if (user == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "该手机号未注册");
        }
        sendSmsCode(server, mobile);
        String requestToken = server.state.randomHex(16);
        resetTokens(server).put(requestToken, mobile);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobile", mobile);
        data.put("requestToken", requestToken);
        data.put("sentStatus", "SENT");
        data.put("userId", userId(server, user));
        return Answer.data(data);
    }

    static Answer passwordReset(BackendServer server, Exchange ex) {
        String mobile = mobile(ex, "username");
        String requestToken = ex.param("requestToken");
        if (requestToken == null || !mobile.equals(resetTokens(server).get(requestToken))) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先获取短信验证码");
        }
        User user = server.state.user(mobile);
        if (user == null) {
            throw new Refusal(BackendServer.STATE_FAILED, "该手机号未注册");
        }
        String password = password(ex, "newPassword");
        checkSmsCode(server, mobile, ex.required("verifyCode"));
        resetTokens(server).remove(requestToken);
        user.password = password;
        return Answer.ok();
    }

    /**
     * The logged-in user's password change; the user's tokens end with it.
     */
    static Answer updatePassword(BackendServer server, Exchange ex) {
        User user = ex.requireUser();
        String oldPassword = ex.param("oldPassword");
        if (oldPassword == null || !oldPassword.equals(user.password)) {
            throw new Refusal(BackendServer.STATE_FAILED, "原密码错误");
        }
        user.password = password(ex, "newPassword");
        server.state.tokens.values().removeIf(u -> u == user);
        return Answer.ok();
    }

    static Answer validation(User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("faceValidation", user.faceValidation);
        data.put("identityValidation", user.identityValidation);
        return Answer.data(data);
    }

    /**
     * Ends the token the request carries; without one there is nothing to end.
     */
    static Answer logout(BackendServer server, Exchange ex) {
        String token = ex.token();
        if (token != null) {
            server.state.tokens.remove(token);
        }
        return Answer.ok();
    }

    static Object loginProtocol(Exchange ex) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>用户注册协议</title></head><body>"
                + "<h3>用户注册协议</h3>"
                + "<p>一、用户以本人手机号注册账户，并对账户下的一切操作负责，须妥善保管登录密码。</p>"
                + "<p>二、用户应提供真实、准确的身份信息，并授权平台为审核分期申请核验这些信息。</p>"
                + "<p>三、平台依法保护用户个人信息，未经用户同意不向第三方披露，法律法规另有规定的除外。</p>"
                + "<p>四、用户应按合同约定按期还款，逾期将按合同承担相应责任。</p>"
                + "<p>五、点击注册即表示用户已阅读并同意本协议。</p>"
                + "</body></html>";
        ex.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private static String mobile(Exchange ex) {
        return mobile(ex, "mobile");
    }

    /**
     * An eleven-digit mainland mobile number, else a refusal.
     */
    private static String mobile(Exchange ex, String name) {
        String mobile = ex.required(name);
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "请输入正确的手机号");
        }
        return mobile;
    }

    /**
     * A password of 8 to 20 characters mixing digits and letters, else a refusal.
     */
    private static String password(Exchange ex, String name) {
        String password = ex.param(name);
        if (password == null || !password.matches("(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{8,20}")) {
            throw new Refusal(BackendServer.STATE_FAILED, "请输入8-20数字和字母混合的密码");
        }
        return password;
    }

    private static void checkImageCode(BackendServer server, Exchange ex) {
        String imgCode = ex.param("imgCode");
        if (imgCode == null || imgCode.trim().isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "请输入图形码");
        }
        if (!server.state.takeImageCode(ex.cookie(IMAGE_CODE_COOKIE), imgCode.trim())) {
            throw new Refusal(BackendServer.STATE_FAILED, "图形码错误或已失效，请重新输入");
        }
    }

    private static void sendSmsCode(BackendServer server, String mobile) {
        server.state.newSmsCode(mobile);
        smsSentAt(server).put(mobile, System.currentTimeMillis());
    }

    /**
     * The code must be the last one sent to the mobile and younger than its lifetime; a matched
     * code is used up.
     */
    private static void checkSmsCode(BackendServer server, String mobile, String code) {
        Long sentAt = smsSentAt(server).get(mobile);
        if (sentAt != null && System.currentTimeMillis() - sentAt > SMS_CODE_LIFETIME_MILLIS) {
            server.state.smsCodes.remove(mobile);
        }
        if (!server.state.takeSmsCode(mobile, code)) {
            throw new Refusal(BackendServer.STATE_FAILED, "短信验证码错误或已过期");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> smsSentAt(BackendServer server) {
        return (Map<String, Long>) server.state.shared.computeIfAbsent("login.smsSentAt", k -> new ConcurrentHashMap<String, Long>());
    }

    /**
     * Password-reset request tokens, each naming the mobile it was issued for.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> resetTokens(BackendServer server) {
        return (Map<String, String>) server.state.shared.computeIfAbsent("login.resetTokens", k -> new ConcurrentHashMap<String, String>());
    }

    /**
     * The user's numeric id, given in order of first use.
     */
    private static String userId(BackendServer server, User user) {
        AtomicLong sequence = (AtomicLong) server.state.shared.computeIfAbsent("login.userSequence", k -> new AtomicLong(10000));
        return user.data("id", () -> String.valueOf(sequence.incrementAndGet()));
    }

    /**
     * A 100x40 PNG of the code, each digit drawn as seven segments (no fonts needed), slightly
     * shifted, over a few noise lines.
     */
    static byte[] drawCode(String code, java.util.Random random) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int width = 100;
        int height = 40;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int cell = width / code.length();
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            int x = i * cell + 6 + random.nextInt(5);
            int y = 6 + random.nextInt(5);
            drawDigit(g, code.charAt(i) - '0', x, y, 12, 12);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Segments a (top), b (top right), c (bottom right), d (bottom), e (bottom left),
     * f (top left), g (middle) of each digit.
     */
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"
    };

    private static void drawDigit(Graphics2D g, int digit, int x, int y, int w, int h) {
        List<int[]> lines = new ArrayList<>();
        for (char s : SEGMENTS[digit].toCharArray()) {
            switch (s) {
                case 'a': lines.add(new int[]{x, y, x + w, y}); break;
                case 'b': lines.add(new int[]{x + w, y, x + w, y + h}); break;
                case 'c': lines.add(new int[]{x + w, y + h, x + w, y + 2 * h}); break;
                case 'd': lines.add(new int[]{x, y + 2 * h, x + w, y + 2 * h}); break;
                case 'e': lines.add(new int[]{x, y + h, x, y + 2 * h}); break;
                case 'f': lines.add(new int[]{x, y, x, y + h}); break;
                case 'g': lines.add(new int[]{x, y + h, x + w, y + h}); break;
            }
        }
        for (int[] l : lines) {
            g.drawLine(l[0], l[1], l[2], l[3]);
        }
    }
}

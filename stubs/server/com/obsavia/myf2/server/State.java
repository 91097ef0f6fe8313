// Backend stand-in (test scope): everything the in-memory server remembers.
package com.obsavia.myf2.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users by mobile, tokens, SMS codes by mobile and image codes by cookie. {@link #shared} holds
 * data areas keep for everyone (reference data, counters).
 */
public class State {
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    public final Map<String, Object> shared = new ConcurrentHashMap<>();
    public final Random random = new SecureRandom();

    /**
     * Adds (or replaces) a user; also for tests.
     */
    public User addUser(String mobile, String password) {
        User user = new User(mobile, password);
        users.put(mobile, user);
        return user;
    }

    public User user(String mobile) {
        return mobile == null ? null : users.get(mobile);
    }

    /**
     * A new random token for the user; the user's earlier tokens stay valid.
     */
    public String issueToken(User user) {
        String token = randomHex(16);
        tokens.put(token, user);
        return token;
    }

    public User userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /**
     * A new six-digit SMS code for the mobile, printed on the console in place of a text message.
     */
    public String newSmsCode(String mobile) {
        String code = digits(6);
        smsCodes.put(mobile, code);
        System.out.println("[backend SMS] to " + mobile + ": verification code " + code);
        return code;
    }

    /**
     * The last SMS code sent to the mobile, or null.
     */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * True when code is the one last sent to the mobile; a matched code is used up.
     */
    public boolean takeSmsCode(String mobile, String code) {
        return code != null && mobile != null && smsCodes.remove(mobile, code);
    }

    /**
     * A new four-character image code bound to the cookie value.
     */
    public String newImageCode(String cookie) {
        String code = digits(4);
        imageCodes.put(cookie, code);
        return code;
    }

    /**
     * True when code is the image code bound to the cookie value (letter case ignored); a matched
     * code is used up.
     */
    public boolean takeImageCode(String cookie, String code) {
        String expected = cookie == null ? null : imageCodes.get(cookie);
        if (expected != null && expected.equalsIgnoreCase(code)) {
            imageCodes.remove(cookie);
            return true;
        }
        return false;
    }

    public String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}

// Backend stand-in (test scope): the paths of the start and the home tabs: the versions and the
// contents of the served config sets (/config/*), the city lists (/cities/*), the product group
// portal, the unread message flags and the business check before an application.
package com.obsavia.myf2.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reference data comes from files read on each request: the app's own assets (commonconfig.txt,
 * messageinfo.txt, allcity.txt) and stubs/server/data (event_cities.json, product_groups.json).
 * The assets folder is the one Robolectric is given (android_merged_assets), else the system
 * property "myf2.assets", else src/main/assets.
 */
public class HomeHandlers implements Handlers {

    public static final String COMMON_CONFIG = "commonconfig.txt";
    public static final String MESSAGE_CONFIG = "messageinfo.txt";
    public static final String ALL_CITIES = "allcity.txt";
    public static final String EVENT_CITIES = "event_cities.json";
    public static final String PRODUCT_GROUPS = "product_groups.json";

    /** User.data key of the user's messages (a List of Message). */
    public static final String MESSAGES = "messages";
    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_ACTIVITY = "activity";
    /** applyState values of an application still being processed. */
    static final List<String> IN_PROCESS = Arrays.asList("U", "B", "X", "A", "N", "P", "Q");

    /**
     * One message of the message center.
     */
    public static class Message {
        public final String kind;
        public final String text;
        public volatile boolean read;

        public Message(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    @Override
    public void register(BackendServer server) {
        server.get("/config/version", ex -> versions());
        server.get("/config/common", ex -> asset(COMMON_CONFIG));
        server.get("/config/message", ex -> asset(MESSAGE_CONFIG));
        server.get("/cities/all", ex -> asset(ALL_CITIES));
        server.get("/cities/event", ex -> eventCities());
        server.get("/finance/productGroupPortal", ex -> productGroupPortal(ex.required("productGroup")));
        server.get("/rest/message/unread", ex -> unread(ex.requireUser()));
        server.get("/rest/user/business", ex -> business(ex.requireUser()));
    }

    /**
     * The version of each served data set, as written in its file.
     */
    static Answer versions() throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("commonConfigurationVersion", dataVersion(asset(COMMON_CONFIG)));
        data.put("messageConfigurationVersion", dataVersion(asset(MESSAGE_CONFIG)));
        data.put("allCityListVersion", dataVersion(asset(ALL_CITIES)));
        data.put("eventCityListVersion", string(serverData(EVENT_CITIES), "version"));
        return Answer.data(data);
    }

    static Answer eventCities() throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cityList", serverData(EVENT_CITIES).get("cityList"));
        return Answer.data(data);
    }

    /**
     * The group's threshold, products, activity flag, news and preview from product_groups.json;
     * the home banners are the common config's sig_arr_main_banner_json_shouye.
     */
    static Answer productGroupPortal(String group) throws IOException {
        JsonElement found = serverData(PRODUCT_GROUPS).get(group);
        if (found == null || !found.isJsonObject()) {
            throw new Refusal(BackendServer.STATE_FAILED, "商品组不存在: " + group);
        }
        JsonObject data = found.getAsJsonObject().deepCopy();
        JsonElement banners = null;
        JsonObject commonData = asset(COMMON_CONFIG).getAsJsonObject("data");
        if (commonData != null && commonData.getAsJsonObject("commons") != null) {
            banners = commonData.getAsJsonObject("commons").get("sig_arr_main_banner_json_shouye");
        }
        data.add("main_banner_shouye", banners != null ? banners : new JsonArray());
        return Answer.data(data);
    }

    /**
     * "1" for each kind with an unread message, else "0"; total likewise for any kind (the app
     * shows the unread mail icon when total is "1").
     */
    static Answer unread(User user) {
        boolean notification = false;
        boolean activity = false;
        for (Message message : messages(user)) {
            if (!message.read) {
                notification |= KIND_NOTIFICATION.equals(message.kind);
                activity |= KIND_ACTIVITY.equals(message.kind);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("notification", notification ? "1" : "0");
        data.put("activity", activity ? "1" : "0");
        data.put("total", notification || activity ? "1" : "0");
        return Answer.data(data);
    }

    /**
     * An application may start only after identity and face validation, and while no handed-in
     * application is still being processed (under review, missing papers, approved or awaiting
     * payment: applyState U, B, X, A, N, P, Q).
     */
    static Answer business(User user) {
        if (!"1".equals(user.identityValidation)) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先完成实名认证");
        }
        if (!"1".equals(user.faceValidation)) {
            throw new Refusal(BackendServer.STATE_FAILED, "请先完成人脸识别");
        }
        for (Map<String, Object> application : user.applications) {
            if (IN_PROCESS.contains(String.valueOf(application.get("applyState")))) {
                throw new Refusal(BackendServer.STATE_FAILED, "您有一笔申请正在处理中，请勿重复申请");
            }
        }
        return Answer.ok();
    }

    public static List<Message> messages(User user) {
        return user.data(MESSAGES, () -> Collections.synchronizedList(new ArrayList<Message>()));
    }

    /**
     * Puts an unread message into the user's message center (other areas and tests).
     */
    public static Message addMessage(User user, String kind, String text) {
        Message message = new Message(kind, text);
        messages(user).add(message);
        return message;
    }

    static String dataVersion(JsonObject file) {
        JsonObject data = file.getAsJsonObject("data");
        return data == null ? null : string(data, "version");
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * One of the app's asset files, parsed.
     */
    public static JsonObject asset(String name) throws IOException {
        return read(assetsDir().resolve(name));
    }

    /**
     * One of the stand-in's own data files (stubs/server/data), parsed.
     */
    public static JsonObject serverData(String name) throws IOException {
        return read(assetsDir().resolve("../../../stubs/server/data").normalize().resolve(name));
    }

    static Path assetsDir() {
        String dir = null;
        try (InputStream in = HomeHandlers.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            if (in != null) {
                Properties properties = new Properties();
                properties.load(in);
                dir = properties.getProperty("android_merged_assets");
            }
        } catch (IOException ignored) {
            // falls back below
        }
        if (dir == null || dir.contains("${")) {
            dir = System.getProperty("myf2.assets", "src/main/assets");
        }
        return Paths.get(dir);
    }

    static JsonObject read(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new Refusal(BackendServer.STATE_SERVER_ERROR, "数据文件缺失: " + file.getFileName());
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }
}

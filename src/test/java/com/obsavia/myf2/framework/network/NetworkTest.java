/*
 * Runs requests built with OkHttpUtils against a local BackendServer with handlers for echo, JSON,
 * upload and failing paths, plus one user. Each request reports through callback(), which fills an
 * Outcome. await() idles the main looper until the Outcome is done and then checks it was filled
 * on the main thread. setUp points the AppPreferences baseUrl at the server, so the relative paths
 * resolve to it. Tests read state and data from the parsed answer, or the exception passed to
 * onError.
 */
package com.obsavia.myf2.framework.network;

import android.os.Looper;

import com.obsavia.myf2.framework.bean.MyBaseResponse;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.login.bean.LoginInfo;
import com.obsavia.myf2.server.Answer;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.Exchange;
import com.obsavia.myf2.usercenter.bean.UserInfo;
import com.obsavia.myf2.utils.GsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network layer against the backend stand-in: requests built with OkHttpUtils reach it under
 * the baseUrl setting, answers come back parsed on the main thread, the token is sent, and
 * failures reach onError.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Started in setUp with fresh handlers and stopped after each test; one test stops it early on
     * purpose.
     */
    private BackendServer server;

    /** The answer of an echo path: what the server was sent. */
    public static class EchoInfo extends MyBaseResponse {
        /**
         * Filled by Gson from the answer's data object as name-to-value pairs.
         */
        public Map<String, String> data;
    }

    /** What reached one callback, and on which thread. */
    static class Outcome<T> {
        /**
         * Exactly one of response and error is set, by whichever callback ran.
         */
        T response;
        Exception error;
        boolean onMainThread;
        boolean done;
    }

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        server.get("/test/echo", ex -> Answer.data(echo(ex, "a", "b", "c")));
        // Answers with the sent name and the request's Content-Type joined by "|", so a test can
        // check both.
        server.post("/test/json", ex -> Answer.data(Collections.singletonMap("name",
                ex.jsonObject().get("name").getAsString() + "|" + ex.header("Content-Type"))));
        // Answers with the names of the uploaded file parts.
        server.post("/test/upload", ex -> Answer.data(Collections.singletonMap("files", ex.files().keySet().toString())));
        server.get("/test/broken", ex -> {
            // A handler that throws, so the request ends in onError rather than onResponse.
            throw new IllegalStateException("broken on purpose");
        });
        // addUser returns the user record, whose name the user-info test reads back.
        server.state.addUser("13800000000", "secret1").name = "张三";
        // Relative urls such as "/test/echo" are resolved against this setting.
        AppPreferences.getInstance().setBaseUrl(server.baseUrl());
        AppPreferences.getInstance().setToken("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> echo(Exchange ex, String... names) {
        // Keeps the query values in the order the names are given, plus the User-Agent header.
        Map<String, String> sent = new java.util.LinkedHashMap<>();
        for (String name : names) {
            sent.put(name, ex.query(name));
        }
        sent.put("User-Agent", ex.header("User-Agent"));
        return sent;
    }

    private static <T> JsonCallback<T> callback(Class<T> type, final Outcome<T> outcome) {
        return new JsonCallback<T>(type) {
            @Override
            public void onResponse(T response, int id) {
                // The base class's handling runs first, then the outcome is recorded.
                super.onResponse(response, id);
                outcome.response = response;
                // Compares loopers to record whether the callback ran on the main thread.
                outcome.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                outcome.done = true;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                outcome.error = e;
                outcome.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                outcome.done = true;
            }
        };
    }

    /** Runs the main looper until the callback has been called. */
    private static <T> Outcome<T> await(Outcome<T> outcome) throws InterruptedException {
        // Gives up after 10 seconds; the asserts below then fail.
        long end = System.currentTimeMillis() + 10_000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            // Idling the main looper runs whatever has been posted to it, so a callback sent to
            // the main thread can run here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("callback called", outcome.done);
        assertTrue("delivered on the main thread", outcome.onMainThread);
        return outcome;
    }

    @Test
    public void getWithParamsAndJsonPostAreAnsweredAndParsed() throws Exception {
        Outcome<EchoInfo> get = new Outcome<>();
        // a is in the url and b and c are added; the space and the non-ASCII character must reach
        // the server unchanged.
        OkHttpUtils.get().url("/test/echo?a=1").addParams("b", "x y").addParams("c", "中").build()
                .execute(callback(EchoInfo.class, get));
        await(get);
        assertNull(get.error);
        assertEquals(0, get.response.state);
        assertEquals("1", get.response.data.get("a"));
        assertEquals("x y", get.response.data.get("b"));
        assertEquals("中", get.response.data.get("c"));
        // The User-Agent header is added by the network layer to every request.
        assertTrue("common header sent", get.response.data.get("User-Agent").startsWith("Android#"));

        Outcome<EchoInfo> post = new Outcome<>();
        OkHttpUtils.post().url("/test/json").mediaType("application/json")
                .jsonStr(GsonUtils.toJson(Collections.singletonMap("name", "李四"))).build()
                .execute(callback(EchoInfo.class, post));
        await(post);
        assertEquals(0, post.response.state);
        // startsWith lets anything follow the media type in the echoed Content-Type.
        assertTrue(post.response.data.get("name").startsWith("李四|application/json"));
    }

    @Test
    public void tokenIsSentAndUnknownTokenRefused() throws Exception {
        Outcome<LoginInfo> wrong = new Outcome<>();
        OkHttpUtils.post().url("/oauth/token").addParams("username", "13800000000").addParams("password", "nope")
                .addParams("grant_type", "password").build().execute(callback(LoginInfo.class, wrong));
        // A wrong password arrives through onResponse with a non-zero state and a message, not
        // through onError.
        assertTrue(await(wrong).response.state != 0);
        assertNotNull(wrong.response.showMessage);

        Outcome<LoginInfo> login = new Outcome<>();
        OkHttpUtils.post().url("/oauth/token").addParams("username", "13800000000").addParams("password", "secret1")
                .addParams("grant_type", "password").build().execute(callback(LoginInfo.class, login));
        assertEquals(0, await(login).response.state);
        // Stored in preferences, so the following requests send it.
        AppPreferences.getInstance().setToken(login.response.token);

        Outcome<UserInfo> info = new Outcome<>();
        OkHttpUtils.get().url("/rest/user/info").build().execute(callback(UserInfo.class, info));
        assertEquals(0, await(info).response.state);
        assertEquals("13800000000", info.response.data.mobile);
        assertEquals("张三", info.response.data.name);

        AppPreferences.getInstance().setToken("not-a-token");
        Outcome<UserInfo> refused = new Outcome<>();
        OkHttpUtils.get().url("/rest/user/info").build().execute(callback(UserInfo.class, refused));
        // An unknown token is answered with STATE_NOT_LOGGED_IN and no data, still through
        // onResponse.
        assertEquals(BackendServer.STATE_NOT_LOGGED_IN, await(refused).response.state);
        assertNull(refused.response.data);
    }

    @Test
    public void serverErrorAndUnreachableHostReachOnError() throws Exception {
        Outcome<EchoInfo> broken = new Outcome<>();
        OkHttpUtils.get().url("/test/broken").build().execute(callback(EchoInfo.class, broken));
        // The throwing handler leads to onError with no response.
        assertNotNull(await(broken).error);
        assertNull(broken.response);

        // With the server stopped the port is unreachable, and the request fails in onError.
        server.stop();
        Outcome<EchoInfo> unreachable = new Outcome<>();
        OkHttpUtils.get().url("/test/echo").build().execute(callback(EchoInfo.class, unreachable));
        assertNotNull(await(unreachable).error);
    }

    /**
     * An upload whose file is missing fails mid-write; its connection must not carry the next
     * request, which would otherwise get the upload's answer (or none).
     */
    @Test
    public void uploadOfMissingFileFailsAndNextRequestGetsItsOwnAnswer() throws Exception {
        Outcome<EchoInfo> upload = new Outcome<>();
        // The file does not exist, so the multipart body can't be written and the call ends in
        // onError.
        OkHttpUtils.post().url("/test/upload").addParams("legality", "1")
                .addFile("image", "front.jpeg", new File("/nonexistent/front.jpeg")).build()
                .execute(callback(EchoInfo.class, upload));
        assertNotNull(await(upload).error);
        assertNull(upload.response);

        Outcome<EchoInfo> next = new Outcome<>();
        OkHttpUtils.post().url("/test/json").mediaType("application/json")
                .jsonStr(GsonUtils.toJson(Collections.singletonMap("name", "王五"))).build()
                .execute(callback(EchoInfo.class, next));
        assertEquals(0, await(next).response.state);
        // String.valueOf turns a missing name into "null", so the check fails instead of throwing.
        assertTrue(String.valueOf(next.response.data.get("name")).startsWith("王五|"));
    }
}

// Backend stand-in (test scope): one request to the in-memory server, with helpers to read its
// query, form (url-encoded or multipart), JSON body, cookies and the user of its bearer token.
package com.obsavia.myf2.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Exchange {
    public final BackendServer server;
    public final HttpExchange http;

    private byte[] body;
    private Map<String, String> query;
    private Map<String, String> form;
    private Map<String, Part> files;
    private boolean sent;

    /**
     * A file part of a multipart form.
     */
    public static class Part {
        public byte[] bytes;
    }

    Exchange(BackendServer server, HttpExchange http) {
        this.server = server;
        this.http = http;
    }

    /**
     * The path without a trailing '/'.
     */
    public String path() {
        return BackendServer.normalize(http.getRequestURI().getPath());
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    public String query(String name) {
        if (query == null) {
            query = decodePairs(http.getRequestURI().getRawQuery());
        }
        return query.get(name);
    }

    /**
     * A field of a url-encoded or multipart form body.
     */
    public String form(String name) {
        parseForm();
        return form.get(name);
    }

    public Part file(String name) {
        parseForm();
        return files.get(name);
    }

    public Map<String, Part> files() {
        parseForm();
        return files;
    }

    /**
     * A form field, else the query parameter of that name.
     */
    public String param(String name) {
        String value = form(name);
        return value != null ? value : query(name);
    }

    /**
     * A parameter that must be present and not blank, else a refusal naming it.
     */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(BackendServer.STATE_FAILED, "缺少参数: " + name);
        }
        return value.trim();
    }

    public byte[] bodyBytes() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = http.getRequestBody();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    public String body() throws IOException {
        return new String(bodyBytes(), StandardCharsets.UTF_8);
    }

    public JsonObject jsonObject() throws IOException {
        return JsonParser.parseString(body()).getAsJsonObject();
    }

    /**
     * A cookie from the Cookie header ("a=1; b=2"; attributes such as Path are ignored).
     */
    public String cookie(String name) {
        String header = header("Cookie");
        if (header == null) {
            return null;
        }
        for (String pair : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    public void setCookie(String name, String value) {
        http.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
    }

    /**
     * The "Authorization: Bearer" token, or null.
     */
    public String token() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return auth.substring(7).trim();
    }

    /**
     * The user of the bearer token, or null.
     */
    public User user() {
        return server.state.userForToken(token());
    }

    /**
     * The token's user, else a refusal asking to log in.
     */
    public User requireUser() {
        User user = user();
        if (user == null) {
            throw new Refusal(BackendServer.STATE_NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return user;
    }

    public boolean sent() {
        return sent;
    }

    /**
     * Sends a raw answer (e.g. an image); the handler then returns null.
     */
    public void send(int status, String contentType, byte[] bytes) throws IOException {
        sent = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void parseForm() {
        if (form != null) {
            return;
        }
        form = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        String type = header("Content-Type");
        try {
            if (type == null) {
                return;
            }
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                form = decodePairs(body());
            } else if (lower.startsWith("multipart/")) {
                parseMultipart(type);
            }
        } catch (IOException e) {
            throw new Refusal(BackendServer.STATE_FAILED, "请求体无法读取");
        }
    }

    private void parseMultipart(String contentType) throws IOException {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] data = bodyBytes();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            addPart(headers, content);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String name = null;
        String filename = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            }
        }
        if (name == null) {
            return;
        }
        if (filename == null) {
            form.put(name, new String(content, StandardCharsets.UTF_8));
        } else {
            Part part = new Part();
            part.bytes = content;
            files.put(name, part);
        }
    }

    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> decodePairs(String raw) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                pairs.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return pairs;
    }
}

// Backend stand-in (test scope): a JSON answer in the shape the app's beans read.
package com.obsavia.myf2.server;

import java.util.LinkedHashMap;

/**
 * {"state":0, ...} on success, {"state":n,"showMessage":"..."} on failure; more fields with
 * {@link #with}.
 */
public class Answer extends LinkedHashMap<String, Object> {

    public static Answer ok() {
        return new Answer().with("state", 0);
    }

    /**
     * A success carrying the given object under "data".
     */
    public static Answer data(Object data) {
        return ok().with("data", data);
    }

    public static Answer fail(int state, String showMessage) {
        return new Answer().with("state", state).with("message", showMessage).with("showMessage", showMessage);
    }

    public Answer with(String key, Object value) {
        put(key, value);
        return this;
    }
}

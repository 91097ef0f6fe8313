/*
 * Wraps one shared Gson instance for converting objects to JSON and back. toJson returns "" for
 * null instead of calling Gson.
 */
package com.obsavia.myf2.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    /**
     * 将一个对象转换成JSON字符串
     * @param object
     * @return
     */
    public static String toJson(Object object) {
        String json = "";
        if (null != object) {
            json = GSON.toJson(object);
        }
        return json;
    }

    private static Gson GSON = new GsonBuilder().create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}

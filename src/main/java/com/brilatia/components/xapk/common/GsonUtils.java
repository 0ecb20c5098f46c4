/*
 * Parses JSON from a Reader into the given class with a fresh Gson per call that only maps fields
 * marked @Expose.
 */
package com.brilatia.components.xapk.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

public class GsonUtils {
    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        return gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
    }

    public static <T> T fromJson(Reader json, Class<T> clazz) {
        // Any parse or read failure yields null.
        try {
            return createGson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}

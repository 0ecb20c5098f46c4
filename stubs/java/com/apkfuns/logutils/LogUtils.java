/*
 * Stand-in for LogUtils (com.apkfuns.logutils.LogUtils, pengwei1024), a library that no registry serves; the
 * code called it by its scrambled name d_2. Only what the project calls: debug logs of an object or a formatted
 * message, JSON logged indented, and the config (logging on or off, tag prefix), handing on to android.util.Log.
 */
package com.apkfuns.logutils;

import android.util.Log;

import com.apkfuns.logutils.utils.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtils {

    private static final LogConfig logConfig = new LogConfig();

    private LogUtils() {
    }

    public static LogConfig getLogConfig() {
        return logConfig;
    }

    public static void d(Object object) {
        log(ObjectUtil.objectToString(object));
    }

    public static void d(String message, Object... args) {
        log(args == null || args.length == 0 ? message : String.format(message, args));
    }

    public static void json(String json) {
        String text = json;
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // Not JSON after all: logged as it came.
        }
        log(text);
    }

    private static void log(String message) {
        if (logConfig.isAllowLog()) {
            Log.d(logConfig.getTagPrefix(), String.valueOf(message));
        }
    }
}

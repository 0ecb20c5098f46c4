/*
 * Keeps one SharedPreferences wrapper per preference-file name in a static cache, so repeated
 * lookups of the same name return the same object. Blank names resolve to "spUtils", which is also
 * where getDefault lands. Each write opens its own editor and either commits synchronously or
 * applies asynchronously depending on the commit flag, and the variants without the flag apply.
 * Getters fall back to "" for strings and -1 for numbers.
 */
package com.brilatia.components.installer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.SimpleArrayMap;

public final class SharedPrefsHelper {
    /**
     * Keyed by the resolved file name; the mode given on the first lookup of a name is the one
     * kept, and modes passed on later lookups are ignored.
     */
    private static final SimpleArrayMap<String, SharedPrefsHelper> INSTANCES = new SimpleArrayMap<>();

    private SharedPreferences prefs;

    public static SharedPrefsHelper getDefault(Context context) {
        return getOrCreate(context, "", Context.MODE_PRIVATE);
    }

    public static SharedPrefsHelper getNamed(Context context, String name) {
        return getOrCreate(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPrefsHelper getOrCreate(Context context, String name, int mode) {
        // Example: getDefault passes "", isBlank returns true, so the file opened is "spUtils".
        name = isBlank(name) ? "spUtils" : name;
        SharedPrefsHelper util = INSTANCES.get(name);
        if (util == null) {
            util = new SharedPrefsHelper(context, name, mode);
            INSTANCES.put(name, util);
        }
        return util;
    }


    private SharedPrefsHelper(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public void put(String key, String value) {
        put(key, value, false);
    }

    public void put(String key, String value, boolean commit) {
        // commit writes to disk before returning, while apply updates memory at once and writes in
        // the background; either way each call uses its own editor, so several puts are not
        // batched.
        if (commit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void put(String key, int value) {
        put(key, value, false);
    }

    public void put(String key, int value, boolean commit) {
        if (commit) {
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void put(String key, long value) {
        put(key, value, false);
    }

    public void put(String key, long value, boolean commit) {
        if (commit) {
            prefs.edit().putLong(key, value).commit();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void remove(String key) {
        remove(key, false);
    }

    public void remove(String key, boolean commit) {
        if (commit) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().remove(key).apply();
        }
    }

    public void clear() {
        clear(false);
    }

    public void clear(boolean commit) {
        if (commit) {
            prefs.edit().clear().commit();
        } else {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Null, empty and whitespace-only names count as blank; for " a" the loop returns false at
     * index 1.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }

        final int len = s.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}

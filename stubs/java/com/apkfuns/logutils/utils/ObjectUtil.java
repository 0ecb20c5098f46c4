/*
 * Stand-in for LogUtils' ObjectUtil (com.apkfuns.logutils.utils, pengwei1024), a library that no registry
 * serves: an object as log text. Arrays go to the in-tree ArrayUtil (com.apkfuns.logutils.utils.ArrayUtil), which in
 * turn writes each element with this.
 */
package com.apkfuns.logutils.utils;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (object.getClass().isArray()) {
            return ArrayUtil.parseArray(object);
        }
        return object.toString();
    }
}

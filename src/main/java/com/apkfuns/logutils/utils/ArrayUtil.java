/*
 * Turns any Java array into readable text for logging. parseArray hands a fresh StringBuilder to
 * traverseArray, which uses getArrayDimension to choose between recursing level by level and
 * printing a one-dimensional array. For that last case, getType picks the primitive cast. Elements
 * of a one-dimensional object array are passed to ObjectUtil.objectToString one by one.
 */
package com.apkfuns.logutils.utils;

import java.util.Arrays;

/**
 * 对数组进行解析
 */

public final class ArrayUtil {

    /**
     * Counts the leading '[' in toString(). For int[][] the text is "[[I@...", which gives 2, the
     * number of dimensions. A non-array whose text starts with '[' is counted too.
     */
    public static int getArrayDimension(Object object) {
        int nb = 0;
        // The loop stops at the first character that is not '[', so only the leading run is
        // counted; an empty string gives 0.
        for (int i = 0; i < object.toString().length(); i++) {
            if (object.toString().charAt(i) != '[') {    //遇到非方括号（[）的字符即停止。
                break;
            }
            nb++;                                           //数组“空间”的大小标识了数组的维数。
        }
        return nb;            //返回数组维数
    }

    public static boolean isArray(Object object) {
        // Needs a non-null object, since getClass() on null throws NullPointerException.
        return object.getClass().isArray();
    }

    /**
     * Returns the character after the last '[' in toString(), the JVM type code. "[I@..." gives
     * 'I' and "[Ljava.lang.String;@..." gives 'L'. Non-arrays give '\0'.
     */
    private static char getType(Object object) {
        if (!isArray(object)) return '\0'; //非数组，直接返回
        String nameArray = object.toString();
        int positionOpeningBracket = nameArray.lastIndexOf("[");
        // Takes the one character after the last '['. For "[[J@..." that is 'J', the element type
        // of the innermost level.
        String type = nameArray.substring(positionOpeningBracket + 1, positionOpeningBracket + 2);
        return type.charAt(0);
    }

    /**
     * Nested levels are joined as "[a,b]" with no spaces. One-dimensional primitive arrays use
     * Arrays.toString, which puts ", " between items.
     */
    private static void traverseArray(StringBuilder sb, Object arrayObj) {
        // A non-array argument appends a marker text instead of throwing.
        if (!isArray(arrayObj)) {
            sb.append("not a array!!");
            return;
        }
        int dimen = getArrayDimension(arrayObj);
        // 多维数组，逐层递归解析
        if (dimen != 1) {
            sb.append("[");
            // Any array of two or more dimensions is an Object[], so this cast holds and each
            // element is one dimension lower.
            Object[] array = (Object[]) arrayObj;
            for (int i = 0; i < array.length; i++) {
                traverseArray(sb, array[i]);
                // Commas go only between items, so a level with one or zero items has none. For
                // {{1,2},{3}} the outer level adds "[", then "[1, 2]" from Arrays.toString, then
                // ",", then "[3]", then "]", which gives "[[1, 2],[3]]".
                if (i != array.length - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
            return;
        }
        char typeCode = getType(arrayObj);
        switch (typeCode) {
            // 'L' is a one-dimensional object array such as String[]. Each element goes through
            // ObjectUtil.objectToString, and the results are joined with a bare comma.
            case 'L':
                Object[] array1 = (Object[]) arrayObj;
                sb.append("[");
                for (int i = 0; i < array1.length; i++) {
                    sb.append(ObjectUtil.objectToString(array1[i]));
                    if (i != array1.length - 1) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                break;
            case 'B':
                sb.append(Arrays.toString((byte[]) arrayObj));
                break;
            case 'C':
                sb.append(Arrays.toString((char[]) arrayObj));
                break;
            case 'D':
                sb.append(Arrays.toString((double[]) arrayObj));
                break;
            case 'F':
                sb.append(Arrays.toString((float[]) arrayObj));
                break;
            case 'I':
                sb.append(Arrays.toString((int[]) arrayObj));
                break;
            case 'J':
                sb.append(Arrays.toString((long[]) arrayObj));
                break;
            case 'S':
                sb.append(Arrays.toString((short[]) arrayObj));
                break;
            case 'Z':
                sb.append(Arrays.toString((boolean[]) arrayObj));
                break;
            default:
                sb.append(Arrays.toString((Object[]) arrayObj));
                break;
        }
    }

    public static String parseArray(Object arrayObj) {
        // Each call builds its text in a new builder, so calls share no state.
        StringBuilder sb = new StringBuilder();
        traverseArray(sb, arrayObj);
        return sb.toString();
    }
}

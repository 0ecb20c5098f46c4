package com.frostwire.jlibtorrent;

import java.util.Arrays;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public enum Priority {
    IGNORE,
    /**
     * The library's enum also has further priority levels.
     */
    NORMAL;

    public static Priority[] array(Priority value, int size) {
        Priority[] arr = new Priority[size];
        Arrays.fill(arr, value);
        return arr;
    }
}

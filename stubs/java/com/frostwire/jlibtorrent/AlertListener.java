package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.alerts.Alert;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public interface AlertListener {

    /** The alert types this listener wants (AlertType.swig() values), or null for all. */
    int[] types();

    void alert(Alert<?> alert);
}

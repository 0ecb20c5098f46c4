package com.frostwire.jlibtorrent.alerts;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public enum AlertType {
    ADD_TORRENT,
    STATS,
    TORRENT_FINISHED,
    TORRENT_PAUSED,
    TORRENT_RESUMED,
    TORRENT_ERROR;

    /**
     * The ordinal here, not libtorrent's alert type number.
     */
    public int swig() {
        return ordinal();
    }
}

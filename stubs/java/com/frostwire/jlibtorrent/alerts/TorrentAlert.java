package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.TorrentHandle;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public class TorrentAlert<T> implements Alert<T> {
    private final AlertType type;
    private final TorrentHandle handle;
    private final String message;

    TorrentAlert(AlertType type, TorrentHandle handle, String message) {
        this.type = type;
        this.handle = handle;
        this.message = message;
    }

    public TorrentHandle handle() {
        return handle;
    }

    @Override
    public AlertType type() {
        return type;
    }

    @Override
    public String message() {
        // Returns the fixed text given to the constructor, whereas libtorrent's message names the
        // torrent.
        return message;
    }
}

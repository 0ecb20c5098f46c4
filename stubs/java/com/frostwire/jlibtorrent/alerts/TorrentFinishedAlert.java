package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.TorrentHandle;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public final class TorrentFinishedAlert extends TorrentAlert<TorrentFinishedAlert> {

    public TorrentFinishedAlert(TorrentHandle handle) {
        super(AlertType.TORRENT_FINISHED, handle, "torrent finished");
    }
}

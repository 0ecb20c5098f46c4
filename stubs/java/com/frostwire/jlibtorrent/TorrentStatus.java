package com.frostwire.jlibtorrent;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public final class TorrentStatus {
    private final long totalWanted;
    private final long allTimeDownload;

    TorrentStatus(long totalWanted, long allTimeDownload) {
        this.totalWanted = totalWanted;
        this.allTimeDownload = allTimeDownload;
    }

    /** Bytes of the files that are not ignored. */
    public long totalWanted() {
        return totalWanted;
    }

    /** Bytes fetched from the network by this torrent. */
    public long allTimeDownload() {
        return allTimeDownload;
    }
}

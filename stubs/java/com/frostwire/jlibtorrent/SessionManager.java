package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.alerts.AddTorrentAlert;
import com.frostwire.jlibtorrent.alerts.Alert;
import com.frostwire.jlibtorrent.swig.settings_pack;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/*
 * Stand-in for jlibtorrent's SessionManager (com.frostwire:jlibtorrent; its native libtorrent
 * library is not served for this machine, so the real session cannot run here). Together with the
 * other classes of this package it keeps only the members the ultradownloader calls.
 *
 * What it does: TorrentInfo reads the bencoded .torrent file (its files, piece hashes, info hash
 * and url-list); download() adds the torrent and fetches every file that is not ignored from the
 * torrent's BEP 19 web seeds over HTTP, in Range requests of at most urlseed_max_request_bytes,
 * sending user_agent and each seed's extra headers; an existing partial file is continued from its
 * length. Once fetched, the pieces that lie in the fetched files are checked against their SHA-1.
 * Alerts go to the listeners on one alert thread, as libtorrent's do: ADD_TORRENT, STATS once per
 * tick_interval while fetching, TORRENT_PAUSED and TORRENT_RESUMED, TORRENT_FINISHED, and
 * TORRENT_ERROR when no seed answers or a piece fails its check. Not rebuilt: the peer protocol,
 * trackers, DHT, seeding, resume files and rate limits.
 */
public class SessionManager {
    private final List<AlertListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Sha1Hash, TorrentHandle> torrents = new ConcurrentHashMap<>();
    private final ExecutorService alertThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "jlibtorrent-alerts");
        t.setDaemon(true);
        return t;
    });
    private volatile SettingsPack settings = new SettingsPack(new settings_pack());
    private volatile boolean running;

    public SessionManager() {
    }

    public boolean isRunning() {
        return running;
    }

    public void start(SessionParams params) {
        settings = params.settings();
        running = true;
    }

    /** Stops every torrent; no alert follows. */
    public void stop() {
        running = false;
        for (TorrentHandle handle : torrents.values()) {
            handle.remove();
        }
        torrents.clear();
        // Once the executor is shut down, post drops every later alert even if start is called
        // again; the library's session can be started again after stop.
        alertThread.shutdown();
    }

    public void applySettings(SettingsPack sp) {
        settings = sp;
    }

    public void addListener(AlertListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AlertListener listener) {
        listeners.remove(listener);
    }

    public TorrentHandle find(Sha1Hash infoHash) {
        return torrents.get(infoHash);
    }

    public void remove(TorrentHandle handle) {
        torrents.remove(handle.infoHash());
        handle.remove();
    }

    /**
     * Adds the torrent and starts fetching at once. resumeFile and peers are not used: the files
     * already in saveDir are the resume data, and there is no peer protocol.
     */
    public void download(TorrentInfo ti, File saveDir, File resumeFile, Priority[] priorities, List<TcpEndpoint> peers) {
        if (priorities == null) {
            priorities = Priority.array(Priority.NORMAL, ti.files().numFiles());
        }
        // A second download of the same info hash puts a new handle in place of the old one here;
        // the library finds the torrent already in the session and only applies the new
        // priorities.
        TorrentHandle handle = new TorrentHandle(this, ti, saveDir, priorities);
        torrents.put(ti.infoHash(), handle);
        post(new AddTorrentAlert(handle));
        handle.startWorker();
    }

    settings_pack settings() {
        return settings.swig();
    }

    void post(Alert<?> alert) {
        try {
            alertThread.execute(() -> {
                for (AlertListener listener : listeners) {
                    if (wants(listener, alert)) {
                        listener.alert(alert);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // stopped: the alert has no listener left
        }
    }

    private static boolean wants(AlertListener listener, Alert<?> alert) {
        int[] types = listener.types();
        if (types == null) {
            return true;
        }
        for (int type : types) {
            if (type == alert.type().swig()) {
                return true;
            }
        }
        return false;
    }
}

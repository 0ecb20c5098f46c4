/*
 * Fetches the wanted files only through HTTP range requests to the torrent's web seeds, and checks
 * piece hashes once every file is on disk, whereas libtorrent's handle also downloads from peers
 * and checks each piece as it arrives.
 */
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.alerts.StatsAlert;
import com.frostwire.jlibtorrent.alerts.TorrentErrorAlert;
import com.frostwire.jlibtorrent.alerts.TorrentFinishedAlert;
import com.frostwire.jlibtorrent.alerts.TorrentPausedAlert;
import com.frostwire.jlibtorrent.alerts.TorrentResumedAlert;
import com.frostwire.jlibtorrent.swig.settings_pack.int_types;
import com.frostwire.jlibtorrent.swig.settings_pack.string_types;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for jlibtorrent's TorrentHandle (com.frostwire:jlibtorrent, whose native libtorrent
 * library is not served for this machine): one added torrent, fetched from its web seeds by a
 * worker thread. See SessionManager for what the stand-in does and leaves out.
 */
public final class TorrentHandle {
    private final SessionManager session;
    private final TorrentInfo info;
    private final File saveDir;
    private final Priority[] priorities;
    private final long[] progress;
    private volatile long allTimeDownload;
    private Worker worker;
    private boolean paused;
    private boolean removed;
    private volatile boolean finished;

    TorrentHandle(SessionManager session, TorrentInfo info, File saveDir, Priority[] priorities) {
        this.session = session;
        this.info = info;
        this.saveDir = saveDir;
        this.priorities = priorities;
        FileStorage files = info.files();
        progress = new long[files.numFiles()];
        for (int i = 0; i < progress.length; i++) {
            if (wanted(i)) {
                // Bytes already on disk count as done without a hash check until verify runs at
                // the end, whereas libtorrent checks existing files before it counts them.
                progress[i] = Math.min(file(i).length(), files.fileSize(i));
            }
        }
    }

    public Sha1Hash infoHash() {
        return info.infoHash();
    }

    public TorrentStatus status() {
        long totalWanted = 0;
        for (int i = 0; i < progress.length; i++) {
            if (wanted(i)) {
                totalWanted += info.files().fileSize(i);
            }
        }
        return new TorrentStatus(totalWanted, allTimeDownload);
    }

    /** Bytes done of each file. */
    public long[] fileProgress() {
        synchronized (progress) {
            return progress.clone();
        }
    }

    /** Stops fetching; the alert follows once the worker has let go of the files. */
    public void pause() {
        // The caller waits up to five seconds in cancel() before the alert is posted, whereas
        // libtorrent's pause returns at once.
        Worker stopping;
        synchronized (this) {
            if (paused || removed) return;
            paused = true;
            stopping = worker;
            worker = null;
        }
        if (stopping != null) {
            stopping.cancel();
        }
        session.post(new TorrentPausedAlert(this));
    }

    public void resume() {
        synchronized (this) {
            if (!paused || removed) return;
            paused = false;
        }
        session.post(new TorrentResumedAlert(this));
        startWorker();
    }

    synchronized void startWorker() {
        if (paused || removed || finished || worker != null) return;
        worker = new Worker();
        worker.start();
    }

    void remove() {
        Worker stopping;
        synchronized (this) {
            removed = true;
            stopping = worker;
            worker = null;
        }
        if (stopping != null) {
            stopping.cancel();
        }
    }

    private boolean wanted(int index) {
        return priorities[index] != Priority.IGNORE;
    }

    private File file(int index) {
        return new File(saveDir, info.files().filePath(index));
    }

    /** BEP 19: a single-file torrent's seed is the file itself, a multi-file one's its directory. */
    private String seedUrl(String url, int index) {
        if (info.isSingleFile()) {
            return url.endsWith("/") ? url + encode(info.name()) : url;
        }
        StringBuilder sb = new StringBuilder(url.endsWith("/") ? url : url + "/");
        String[] parts = info.files().origPath(index).split("/");
        for (int i = 0; i < parts.length; i++) {
            sb.append(i == 0 ? "" : "/").append(encode(parts[i]));
        }
        return sb.toString();
    }

    private static String encode(String part) {
        try {
            return URLEncoder.encode(part, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Worker extends Thread {
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;
        private long lastStats;

        Worker() {
            super("jlibtorrent-" + info.name());
            setDaemon(true);
        }

        void cancel() {
            cancelled = true;
            interrupt();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
            try {
                join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            try {
                awaitTick();
                for (int i = 0; i < progress.length; i++) {
                    if (wanted(i)) {
                        fetch(i);
                    }
                }
                verify();
                finished = true;
                session.post(new StatsAlert(TorrentHandle.this));
                session.post(new TorrentFinishedAlert(TorrentHandle.this));
            } catch (IOException e) {
                if (!cancelled) {
                    session.post(new TorrentErrorAlert(TorrentHandle.this, e.getMessage()));
                }
            } finally {
                synchronized (TorrentHandle.this) {
                    if (worker == this) worker = null;
                }
            }
        }

        private void fetch(int index) throws IOException {
            File target = file(index);
            long size = info.files().fileSize(index);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("can't create " + parent);
            }
            try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                if (out.length() > size) out.setLength(size);
                synchronized (progress) {
                    progress[index] = out.length();
                }
            }
            List<TorrentInfo.WebSeed> seeds = info.webSeeds();
            int maxRequest = session.settings().get_int(int_types.urlseed_max_request_bytes.swigValue());
            int failures = 0;
            int seed = 0;
            while (progress[index] < size) {
                if (seeds.isEmpty()) throw new IOException("no web seed for " + info.name());
                long start = progress[index];
                long end = Math.min(size, start + maxRequest) - 1;
                try {
                    request(seeds.get(seed % seeds.size()), index, target, start, end, size);
                    failures = 0;
                } catch (IOException e) {
                    if (cancelled) throw e;
                    seed++;
                    if (++failures >= 3 * seeds.size()) throw e;
                    if (failures % seeds.size() == 0) pauseBeforeRetry();
                }
            }
        }

        private void request(TorrentInfo.WebSeed seed, int index, File target, long start, long end, long size) throws IOException {
            if (cancelled) throw new IOException("cancelled");
            int timeout = session.settings().get_int(int_types.urlseed_timeout.swigValue()) * 1000;
            String userAgent = session.settings().get_str(string_types.user_agent.swigValue());
            URL url = new URL(seedUrl(seed.url, index));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            connection = c;
            try {
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                c.setRequestProperty("Range", "bytes=" + start + "-" + end);
                if (!userAgent.isEmpty()) c.setRequestProperty("User-Agent", userAgent);
                for (Pair<String, String> header : seed.headers) {
                    c.setRequestProperty(header.first, header.second);
                }
                int code = c.getResponseCode();
                boolean whole = code == 200 && start == 0 && end == size - 1;
                if (code != 206 && !whole) throw new IOException("HTTP " + code + " from " + url);
                long expected = end - start + 1;
                long got = 0;
                byte[] buffer = new byte[16 * 1024];
                try (InputStream in = c.getInputStream(); RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                    out.seek(start);
                    int n;
                    while (got < expected && (n = in.read(buffer, 0, (int) Math.min(buffer.length, expected - got))) != -1) {
                        if (cancelled) throw new IOException("cancelled");
                        out.write(buffer, 0, n);
                        got += n;
                        allTimeDownload += n;
                        synchronized (progress) {
                            progress[index] += n;
                        }
                        postStats();
                    }
                }
                if (got < expected) throw new IOException("short response from " + url);
            } finally {
                connection = null;
                c.disconnect();
            }
        }

        private void postStats() {
            long now = System.currentTimeMillis();
            if (now - lastStats >= session.settings().get_int(int_types.tick_interval.swigValue())) {
                lastStats = now;
                session.post(new StatsAlert(TorrentHandle.this));
            }
        }

        /** As libtorrent does, the session connects to web seeds on its next tick. */
        private void awaitTick() throws IOException {
            try {
                Thread.sleep(session.settings().get_int(int_types.tick_interval.swigValue()));
            } catch (InterruptedException e) {
                throw new IOException("cancelled");
            }
        }

        private void pauseBeforeRetry() throws IOException {
            try {
                Thread.sleep(session.settings().get_int(int_types.urlseed_wait_retry.swigValue()) * 1000L);
            } catch (InterruptedException e) {
                throw new IOException("cancelled");
            }
        }

        /** Checks each piece that lies wholly in a fetched file against its SHA-1. */
        private void verify() throws IOException {
            FileStorage files = info.files();
            long total = files.fileOffset(files.numFiles());
            long pieceLength = info.pieceLength();
            for (int piece = 0; (long) piece * pieceLength < total; piece++) {
                long start = piece * pieceLength;
                long end = Math.min(start + pieceLength, total);
                for (int i = 0; i < files.numFiles(); i++) {
                    long offset = files.fileOffset(i);
                    // Pieces that span two files or touch an ignored file are never checked here,
                    // though libtorrent checks every piece it downloads.
                    if (wanted(i) && start >= offset && end <= offset + files.fileSize(i)) {
                        byte[] data = new byte[(int) (end - start)];
                        try (RandomAccessFile in = new RandomAccessFile(file(i), "r")) {
                            in.seek(start - offset);
                            in.readFully(data);
                        }
                        // One failed piece ends the whole torrent with an error alert, whereas
                        // libtorrent drops that piece and fetches it again.
                        if (!Arrays.equals(TorrentInfo.sha1(data), info.pieceHash(piece))) {
                            throw new IOException("piece " + piece + " of " + info.name() + " failed its hash check");
                        }
                    }
                }
            }
        }
    }
}

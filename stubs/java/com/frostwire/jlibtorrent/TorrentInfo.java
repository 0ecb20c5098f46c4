package com.frostwire.jlibtorrent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public final class TorrentInfo {
    private final String name;
    private final boolean singleFile;
    private final FileStorage files;
    private final long pieceLength;
    private final byte[] pieces;
    private final Sha1Hash infoHash;
    private final List<String> trackers = new ArrayList<>();
    private final List<WebSeed> webSeeds = new ArrayList<>();

    private TorrentInfo(byte[] data) {
        Bdecoder decoder = new Bdecoder(data);
        Map<String, Object> root = asDict(decoder.next());
        Map<String, Object> info = asDict(root.get("info"));
        name = text(info.get("name"));
        pieceLength = (Long) info.get("piece length");
        pieces = (byte[]) info.get("pieces");
        List<String> paths = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        Object fileList = info.get("files");
        singleFile = fileList == null;
        // File attributes such as padding are not read, so every listed file is an ordinary file
        // here, unlike libtorrent.
        if (singleFile) {
            paths.add(name);
            sizes.add((Long) info.get("length"));
        } else {
            for (Object entry : (List<?>) fileList) {
                Map<String, Object> file = asDict(entry);
                StringBuilder path = new StringBuilder(name);
                for (Object part : (List<?>) file.get("path")) {
                    path.append('/').append(text(part));
                }
                paths.add(path.toString());
                sizes.add((Long) file.get("length"));
            }
        }
        files = new FileStorage(paths, sizes);
        infoHash = new Sha1Hash(sha1(Arrays.copyOfRange(data, decoder.infoStart, decoder.infoEnd)));
        // Only "announce" is read, whereas libtorrent also takes trackers from "announce-list".
        if (root.get("announce") != null) {
            trackers.add(text(root.get("announce")));
        }
        // Only "url-list" gives web seeds here, whereas libtorrent also reads "httpseeds".
        Object urlList = root.get("url-list");
        if (urlList instanceof byte[]) {
            addUrlSeed(text(urlList));
        } else if (urlList instanceof List) {
            for (Object url : (List<?>) urlList) {
                addUrlSeed(text(url));
            }
        }
    }

    /** Reads a bencoded .torrent file; throws IllegalArgumentException when it is not one. */
    public static TorrentInfo bdecode(byte[] data) {
        try {
            return new TorrentInfo(data);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Can't decode data: " + e, e);
        }
    }

    public FileStorage files() {
        return files;
    }

    public void addTracker(String url) {
        trackers.add(url);
    }

    public void addUrlSeed(String url) {
        addUrlSeed(url, "", new ArrayList<Pair<String, String>>());
    }

    public void addUrlSeed(String url, String externAuth, List<Pair<String, String>> extraHeaders) {
        // externAuth is ignored here, whereas libtorrent keeps it with the seed.
        webSeeds.add(new WebSeed(url, extraHeaders));
    }

    public Sha1Hash infoHash() {
        return infoHash;
    }

    String name() {
        return name;
    }

    boolean isSingleFile() {
        return singleFile;
    }

    long pieceLength() {
        return pieceLength;
    }

    /** The SHA-1 of piece [index] as listed in the .torrent file. */
    byte[] pieceHash(int index) {
        return Arrays.copyOfRange(pieces, index * 20, index * 20 + 20);
    }

    List<WebSeed> webSeeds() {
        return webSeeds;
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asDict(Object o) {
        return (Map<String, Object>) o;
    }

    private static String text(Object o) {
        return new String((byte[]) o, StandardCharsets.UTF_8);
    }

    /** A BEP 19 web seed: the URL and the headers sent with each request to it. */
    static final class WebSeed {
        final String url;
        final List<Pair<String, String>> headers;

        WebSeed(String url, List<Pair<String, String>> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    /** Bencoding: integers, byte strings, lists and dictionaries. Notes where "info" lies. */
    private static final class Bdecoder {
        private final byte[] data;
        private int pos;
        private int depth;
        int infoStart;
        int infoEnd;

        Bdecoder(byte[] data) {
            this.data = data;
        }

        Object next() {
            byte c = data[pos];
            if (c == 'i') {
                int end = indexOf('e', ++pos);
                long value = Long.parseLong(new String(data, pos, end - pos, StandardCharsets.US_ASCII));
                pos = end + 1;
                return value;
            }
            if (c == 'l') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (data[pos] != 'e') {
                    list.add(next());
                }
                pos++;
                return list;
            }
            if (c == 'd') {
                pos++;
                depth++;
                Map<String, Object> dict = new LinkedHashMap<>();
                while (data[pos] != 'e') {
                    String key = new String((byte[]) next(), StandardCharsets.UTF_8);
                    int start = pos;
                    dict.put(key, next());
                    if (key.equals("info") && depth == 1) {
                        infoStart = start;
                        infoEnd = pos;
                    }
                }
                pos++;
                depth--;
                return dict;
            }
            int colon = indexOf(':', pos);
            int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
            pos = colon + 1 + length;
            return Arrays.copyOfRange(data, colon + 1, pos);
        }

        private int indexOf(char c, int from) {
            for (int i = from; i < data.length; i++) {
                if (data[i] == c) return i;
            }
            throw new IllegalArgumentException("unterminated value at " + from);
        }
    }
}

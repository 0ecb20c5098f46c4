package com.frostwire.jlibtorrent;

import java.util.List;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public final class FileStorage {
    private final String[] paths;
    private final String[] origPaths;
    private final long[] sizes;

    FileStorage(List<String> paths, List<Long> sizes) {
        this.paths = paths.toArray(new String[0]);
        this.origPaths = this.paths.clone();
        this.sizes = new long[sizes.size()];
        for (int i = 0; i < this.sizes.length; i++) {
            this.sizes[i] = sizes.get(i);
        }
    }

    public int numFiles() {
        return paths.length;
    }

    /** Saves file [index] under [newPath], relative to the save directory. */
    public void renameFile(int index, String newPath) {
        paths[index] = newPath;
    }

    String filePath(int index) {
        return paths[index];
    }

    /** The path given in the .torrent file, which names the file on a web seed. */
    String origPath(int index) {
        return origPaths[index];
    }

    long fileSize(int index) {
        return sizes[index];
    }

    long fileOffset(int index) {
        long offset = 0;
        for (int i = 0; i < index; i++) {
            offset += sizes[i];
        }
        return offset;
    }
}

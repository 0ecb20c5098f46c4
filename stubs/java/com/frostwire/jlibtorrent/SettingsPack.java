/*
 * Wraps a swig settings_pack handed in by the caller and writes straight into it: each named
 * setter stores one int or bool setting under its enum's swig value and returns this for chaining,
 * and two getters read int settings back.
 */
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.settings_pack;
import com.frostwire.jlibtorrent.swig.settings_pack.bool_types;
import com.frostwire.jlibtorrent.swig.settings_pack.int_types;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public final class SettingsPack {
    private final settings_pack sp;

    public SettingsPack(settings_pack sp) {
        this.sp = sp;
    }

    public settings_pack swig() {
        return sp;
    }

    private SettingsPack setInt(int_types name, int value) {
        sp.set_int(name.swigValue(), value);
        return this;
    }

    private SettingsPack setBool(bool_types name, boolean value) {
        sp.set_bool(name.swigValue(), value);
        return this;
    }

    public SettingsPack downloadRateLimit(int value) {
        return setInt(int_types.download_rate_limit, value);
    }

    public SettingsPack uploadRateLimit(int value) {
        return setInt(int_types.upload_rate_limit, value);
    }

    public SettingsPack activeDownloads(int value) {
        return setInt(int_types.active_downloads, value);
    }

    public SettingsPack activeSeeds(int value) {
        return setInt(int_types.active_seeds, value);
    }

    public SettingsPack connectionsLimit(int value) {
        return setInt(int_types.connections_limit, value);
    }

    public SettingsPack maxPeerlistSize(int value) {
        return setInt(int_types.max_peerlist_size, value);
    }

    public int maxQueuedDiskBytes() {
        return sp.get_int(int_types.max_queued_disk_bytes.swigValue());
    }

    public SettingsPack maxQueuedDiskBytes(int value) {
        return setInt(int_types.max_queued_disk_bytes, value);
    }

    public int sendBufferWatermark() {
        return sp.get_int(int_types.send_buffer_watermark.swigValue());
    }

    public SettingsPack sendBufferWatermark(int value) {
        return setInt(int_types.send_buffer_watermark, value);
    }

    public SettingsPack cacheSize(int value) {
        return setInt(int_types.cache_size, value);
    }

    public SettingsPack tickInterval(int value) {
        return setInt(int_types.tick_interval, value);
    }

    public SettingsPack inactivityTimeout(int value) {
        return setInt(int_types.inactivity_timeout, value);
    }

    public SettingsPack seedingOutgoingConnections(boolean value) {
        return setBool(bool_types.seeding_outgoing_connections, value);
    }

    public SettingsPack anonymousMode(boolean value) {
        return setBool(bool_types.anonymous_mode, value);
    }
}

package com.frostwire.jlibtorrent.swig;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public class settings_pack {
    private final Map<Integer, String> strings = new HashMap<>();
    private final Map<Integer, Integer> ints = new HashMap<>();

    public settings_pack() {
    }

    public void set_str(int name, String value) {
        strings.put(name, value);
    }

    public void set_int(int name, int value) {
        ints.put(name, value);
    }

    /** No setting of this stand-in reads a bool. */
    public void set_bool(int name, boolean value) {
    }

    /**
     * An unset string gives an empty string here, whereas libtorrent gives that setting's default.
     */
    public String get_str(int name) {
        String value = strings.get(name);
        return value != null ? value : "";
    }

    public int get_int(int name) {
        Integer value = ints.get(name);
        return value != null ? value : int_types.defaultOf(name);
    }

    public enum string_types {
        user_agent,
        listen_interfaces;

        public int swigValue() {
            return ordinal();
        }
    }

    /** Each setting with libtorrent's default; the byte counts are bytes, the times seconds. */
    public enum int_types {
        max_retry_port_bind(10),
        urlseed_timeout(20),
        urlseed_wait_retry(30),
        urlseed_max_request_bytes(16 * 1024 * 1024),
        initial_picker_threshold(4),
        whole_pieces_threshold(20),
        download_rate_limit(0),
        upload_rate_limit(0),
        active_downloads(3),
        active_seeds(5),
        connections_limit(200),
        max_peerlist_size(3000),
        max_queued_disk_bytes(1024 * 1024),
        send_buffer_watermark(500 * 1024),
        cache_size(2048),
        tick_interval(500),
        inactivity_timeout(600);

        private final int defaultValue;

        int_types(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * The ordinal here, whereas libtorrent's setting numbers carry the setting's type in their
         * high bits.
         */
        public int swigValue() {
            return ordinal();
        }

        static int defaultOf(int name) {
            return values()[name].defaultValue;
        }
    }

    public enum bool_types {
        prioritize_partial_pieces,
        seeding_outgoing_connections,
        anonymous_mode;

        public int swigValue() {
            return ordinal();
        }
    }
}

package com.frostwire.jlibtorrent;

/*
 * Stand-in for the jlibtorrent class of the same name (com.frostwire:jlibtorrent, whose native
 * libtorrent library is not served for this machine). Only the members the ultradownloader calls;
 * see SessionManager for what the stand-in does.
 */
public final class TcpEndpoint {
}

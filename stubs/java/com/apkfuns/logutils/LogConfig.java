/*
 * Stand-in for LogUtils' LogConfig (com.apkfuns.logutils, pengwei1024), a library that no registry serves:
 * whether LogUtils logs (on by default) and the tag it logs under.
 */
package com.apkfuns.logutils;

public class LogConfig {

    private boolean allowLog = true;
    private String tagPrefix = "LogUtils";

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public LogConfig configTagPrefix(String tagPrefix) {
        this.tagPrefix = tagPrefix;
        return this;
    }

    boolean isAllowLog() {
        return allowLog;
    }

    String getTagPrefix() {
        return tagPrefix;
    }
}

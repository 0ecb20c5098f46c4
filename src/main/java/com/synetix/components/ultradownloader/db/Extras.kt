package com.synetix.components.ultradownloader.db

/**
 * The downloader's Extras: a task's extras and headers are the same string pairs in both
 * components.
 */
typealias Extras = com.synetix.components.downloader.db.Extras

package com.synetix.components.downloader.db

/**
 * allTasks holds every stored task (T is either component's DownloadTask). pausedTasks holds the ones pauseAll switched to Stop.
 */
class DownloadTaskSnapshot<T>(val allTasks: List<T>, private val pausedTasks: List<T>)

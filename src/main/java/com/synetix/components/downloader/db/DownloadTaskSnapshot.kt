package com.synetix.components.downloader.db

/**
 * allTasks holds every stored task. downloadIngTasks holds the ones pauseAll switched to Stop.
 */
class DownloadTaskSnapshot(val allTasks: List<DownloadTask>, private val downloadIngTasks: List<DownloadTask>)

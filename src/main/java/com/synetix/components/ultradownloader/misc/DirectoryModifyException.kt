package com.synetix.components.ultradownloader.misc

/**
 * Exception if the application is unable to modify the storage directories; this includes
 * creating and deleting directories.
 */
class DirectoryModifyException : Exception("Could not create or delete save directory")

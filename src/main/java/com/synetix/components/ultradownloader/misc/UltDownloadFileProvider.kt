/*
 * Subclass of androidx FileProvider adding no behavior of its own.
 */
package com.synetix.components.ultradownloader.misc

import androidx.core.content.FileProvider

class UltDownloadFileProvider : FileProvider()

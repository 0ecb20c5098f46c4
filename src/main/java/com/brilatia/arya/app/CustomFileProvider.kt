/*
 * Declares an app-specific FileProvider subclass with no added behaviour.
 */
package com.brilatia.arya.app

import androidx.core.content.FileProvider

class CustomFileProvider : FileProvider()

/*
 * Holds the installer's display and behaviour settings, made only through Builder.build() since
 * the constructor is private. Each property copies the matching Builder field once at
 * construction, so changing the Builder afterwards does not alter an Options already built.
 * Builder setters return the same Builder for chaining, and its fields are public vars that can
 * also be set directly.
 */
package com.brilatia.components.installer.model

import android.view.View
import com.brilatia.components.installer.R
import com.brilatia.components.installer.inter.InstallListener
import java.util.Locale

class Options private constructor(builder: Builder) {

    val uiMode: Int = builder.uiMode
    val xapkMode: Int = builder.xapkMode
    val locale: Locale = builder.locale
    val isShowProgress: Boolean = builder.isShowProgress
    val theme: Int = builder.theme
    /**
     * A nullable View reference kept as given, null when no anchor was set.
     */
    val anchorView = builder.anchorView
    val isAnim: Boolean = builder.isAnim
    val navigationBarColor: Int = builder.navigationBarColor
    /**
     * Null unless listener() was called or the field was set directly on the Builder.
     */
    val installListener = builder.installListener

    /**
     * Defaults are UI mode 4, XAPK mode 3, English, no progress, the installer theme, no anchor,
     * no animation, navigation bar color 0 and no listener.
     */
    class Builder {

        var uiMode = 4
        var xapkMode = 3
        var locale: Locale = Locale.ENGLISH
        var isShowProgress = false
        var theme = R.style.Theme_Installer
        var anchorView: View? = null
        var isAnim = false
        var navigationBarColor = 0
        var installListener: InstallListener? = null

        fun uiMode(uiMode: Int): Builder {
            this.uiMode = uiMode
            return this
        }

        fun xapkMode(xapkMode: Int): Builder {
            this.xapkMode = xapkMode
            return this
        }

        fun locale(locale: Locale): Builder {
            this.locale = locale
            return this
        }

        fun showProgress(showProgress: Boolean): Builder {
            this.isShowProgress = showProgress
            return this
        }

        fun theme(theme: Int): Builder {
            this.theme = theme
            return this
        }

        fun anchorView(anchorView:View?): Builder {
            this.anchorView = anchorView
            return this
        }

        fun anim(isAnim: Boolean): Builder {
            this.isAnim = isAnim
            return this
        }

        fun navigationBarColor(color: Int): Builder {
            this.navigationBarColor = color
            return this
        }

        fun listener(installListener: InstallListener): Builder {
            this.installListener = installListener
            return this
        }

        /**
         * Each call makes a new Options from the Builder's current fields, so one Builder can
         * produce several differing instances.
         */
        fun build(): Options {
            return Options(this)
        }
    }

    /**
     * UI and XAPK are kept only in source and dropped at compile time, and their empty companion
     * objects add no members.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class UI {
        companion object
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class XAPK {
        companion object
    }
}

// Temporary bridge, not a library stand-in: while src/main/java/com/brilatia/arya/app/App.kt is still in
// the POM's build.excluded (its onCreate needs every layer above), the lower layers read the application
// context through these members of its companion, declared here as App.kt declares them.
// Delete this file when App.kt leaves build.excluded.
package com.brilatia.arya.app

import android.content.Context
import androidx.multidex.MultiDexApplication

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        mContext = this
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
        lateinit var mContext: Context
            private set

        fun getString(resId: Int): String = mContext.getString(resId)
    }
}

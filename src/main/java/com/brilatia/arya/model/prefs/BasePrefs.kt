/*
 * Base class for typed SharedPreferences access. Each subclass names a file, which is opened in
 * private mode as lite_preferences_ plus that name on first use. Getters read straight from the
 * preferences. Every writer takes a fresh editor, sets one value and hands the editor to
 * EditorCommitter, so each put or remove is persisted on its own.
 */
package com.brilatia.arya.model.prefs

import android.content.Context
import android.content.SharedPreferences

abstract class BasePrefs(protected var mContext: Context, prefFileName: String) {
    private val prefFileName: String by lazy {
        "lite_preferences_$prefFileName"
    }

    private val sharedPrefs: SharedPreferences by lazy {
        this.mContext.getSharedPreferences(this.prefFileName, Context.MODE_PRIVATE)
    }

    /**
     * Returns a new Editor on each access, so changes made in separate calls never share an
     * editor.
     */
    private val editor: SharedPreferences.Editor
        get() = sharedPrefs.edit()

    operator fun contains(key: String): Boolean {
        return sharedPrefs.contains(key)
    }

    private object EditorCommitter {
        fun commit(editor: SharedPreferences.Editor) {
            with(editor) {
                // apply() queues the write asynchronously; commit() then writes synchronously and
                // returns only after the write finishes.
                apply()
                commit()
            }
        }
    }

    protected fun putString(key: String, value: String) {
        with(editor.putString(key, value)) {
            commitEditor(this)
        }
    }

    protected fun putBoolean(key: String, value: Boolean) {
        with(editor.putBoolean(key, value)) {
            commitEditor(this)
        }
    }

    protected fun putLong(key: String, value: Long) {
        with(editor.putLong(key, value)) {
            commitEditor(this)
        }
    }

    private fun commitEditor(editor: SharedPreferences.Editor) {
        EditorCommitter.commit(editor)
    }

    protected operator fun get(key: String, defValue: String): String {
        return sharedPrefs.getString(key, defValue)!!
    }

    protected operator fun get(key: String, defaultVal: Int): Int {
        return sharedPrefs.getInt(key, defaultVal)
    }

    protected operator fun get(key: String, defaultValue: Boolean): Boolean {
        return sharedPrefs.getBoolean(key, defaultValue)
    }

    protected operator fun get(key: String, defaultVal: Long): Long {
        return sharedPrefs.getLong(key, defaultVal)
    }

    fun remove(key: String) {
        with(editor) {
            remove(key)
            EditorCommitter.commit(this)
        }
    }
}

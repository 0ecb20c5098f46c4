/*
 * A PopupMenu anchored to the given author view, adding no behavior of its own.
 */
package com.brilatia.arya.ui.widget.author

import android.content.Context
import android.view.View

import androidx.appcompat.widget.PopupMenu

class AuthorPopup(
    mContext: Context,
    authorView: View
) : PopupMenu(mContext, authorView)

/*
 * Base class for dialog fragments that show a subclass-supplied layout pinned to the bottom of the
 * screen at full width. onCreate applies a no-title style and theme. onCreateView inflates
 * layoutId, runs the onViewInflated hook and then hands the view to bindContentView. onStart runs
 * once the dialog window exists: it calls prepareDialog and then rewrites the window's dim, width,
 * height and gravity. Subclasses tune this by overriding dimAmount, height and
 * isCanceledOnTouchOutside.
 */
package com.brilatia.arya.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import com.brilatia.arya.R

abstract class BottomDialogFragment : AppCompatDialogFragment() {

    private var currentDialog: Dialog? = null
    protected open val dimAmount: Float = 0.2f

    private val tagLazy:Lazy<String> = lazy {
        javaClass.simpleName
    }
    private val contextLazy:Lazy<Context> = lazy {
        requireContext()
    }
    private val activityLazy = lazy {
        requireActivity()
    }
    protected abstract val layoutId: Int
    override fun onStart() {
        super.onStart()
        currentDialog = dialog
        prepareDialog()
        val params = currentDialog?.window?.attributes
        if (params != null) {
            params.dimAmount = dimAmount
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = height
            params.gravity = Gravity.BOTTOM
            // Assigning the attributes back is what makes the window apply the changed dim, size
            // and gravity; editing the returned object alone does not.
            dialog?.window?.attributes = params
        }
    }
    protected open fun prepareDialog() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        currentDialog = dialog
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        val contentView = inflater.inflate(layoutId, container, false)
        // This hook runs before bindContentView and is not given the view, so it cannot reach the
        // inflated layout.
        onViewInflated()
        bindContentView(contentView)
        return contentView
    }
    protected open fun onViewInflated() {}

    protected open val isCanceledOnTouchOutside: Boolean
        get() = true

    protected abstract fun bindContentView(contentView: View)

    protected open val height: Int
        get() = ViewGroup.LayoutParams.WRAP_CONTENT
}

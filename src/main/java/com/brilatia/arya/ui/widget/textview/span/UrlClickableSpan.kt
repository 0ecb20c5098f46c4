/*
 * A ClickableSpan that opens actionUrl through LinkUrlManager with the inner browser type. It
 * draws the link in the theme's major colour with no underline.
 */
package com.brilatia.arya.ui.widget.textview.span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.brilatia.arya.R
import com.brilatia.arya.ui.misc.link.LinkUrlManager
import com.brilatia.arya.utils.ColorUtils

class UrlClickableSpan(
    private val mContext: Context,
    private val actionUrl: String
) : ClickableSpan() {

    /**
     * Created on the first click, so spans that are never clicked build no manager.
     */
    private val urlManager: LinkUrlManager by lazy { LinkUrlManager() }

    override fun onClick(widget: View) {
        mContext.let {
            urlManager.openUrl(it, LinkUrlManager.UrlBuilder(actionUrl).withBrowserType(LinkUrlManager.BrowserType.Inner))
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The colour is resolved on each draw, so it follows the context's current theme.
        ds.color = ColorUtils.resolveThemeColor(mContext, R.attr.themeMajorColor)
        ds.isUnderlineText = false
    }
}

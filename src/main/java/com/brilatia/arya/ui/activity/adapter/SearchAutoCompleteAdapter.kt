/*
 * Shows search autocomplete rows, each with a grey-tinted icon and HTML-formatted text. Past
 * queries get a clock icon and other suggestions get a search icon. The two drawables and the
 * colour are loaded once per adapter and shared by every row through the inner view holder.
 */
package com.brilatia.arya.ui.activity.adapter

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.bean.SearchSuggestionMulti
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.misc.LoadMoreViewHelper
import com.brilatia.arya.ui.widget.textview.RichTextView
import com.brilatia.arya.utils.image.DrawableTinter
import com.chad.library.adapter.base.BaseQuickAdapter

// 自动完成适配
class SearchAutoCompleteAdapter(data: List<SearchSuggestionMulti?>) : BaseQuickAdapter<SearchSuggestionMulti?, SearchAutoCompleteAdapter.AutoCompleteViewHolder?>(R.layout.item_act_auto_complete, data) {

    /**
     * Loaded lazily on the first bind and then reused for every suggestion row. When it is null,
     * the icon view keeps its current drawable.
     */
    private val searchVectorDrawable: VectorDrawableCompat? by lazy {
        DrawableTinter.loadVectorDrawable(mContext, R.drawable.ic_search_24dp_svg)
    }

    private val timeVectorDrawable: VectorDrawableCompat? by lazy {
        DrawableTinter.loadVectorDrawable(mContext, R.drawable.ic_time_24dp_svg)
    }

    private val iconColor: Int by lazy {
        ContextCompat.getColor(mContext, R.color.material_grey_500)
    }

    override fun convert(helper: AutoCompleteViewHolder?, item: SearchSuggestionMulti?) {
        // A null holder or item throws at the !!.
        convertItem(helper!!, item!!)
    }

    protected fun convertItem(helper: AutoCompleteViewHolder, item: SearchSuggestionMulti) {
        helper.bind(item)
    }

    /**
     * It is inner so that each row can read the adapter's shared drawables and colour.
     */
    inner class AutoCompleteViewHolder(view: View) : IBaseViewMultiHolder(view) {
        private val infoIcon: ImageView = view.findViewById(R.id.search_info_iv)
        private val textView: RichTextView = view.findViewById(R.id.search_text_tv)

        override fun setItemTag(o: Any) {
            bind(o as SearchSuggestionMulti)
        }

        fun bind(dateItem: SearchSuggestionMulti) {
            // This calls the base implementation directly, because this class's setItemTag
            // override calls bind and would loop.
            super.setItemTag(dateItem)
            if (dateItem.isHistory) {
                timeVectorDrawable?.let {
                    LoadMoreViewHelper.instance.tintIcon(infoIcon, it, iconColor)
                }
            } else {
                searchVectorDrawable?.let {
                    LoadMoreViewHelper.instance.tintIcon(infoIcon, it, iconColor)
                }
            }
            textView.setHtmlText(dateItem.htmlText)
        }
    }

}

/*
 * Inflates a row with a title and a horizontal list of app summaries, and lets a caller fill both
 * and handle taps on the title. The constructor connects the RecyclerView to a single adapter
 * once. Because of that, setData can be called again and again, and each call replaces the title
 * text and the adapter's list.
 */
package com.brilatia.arya.ui.activity.misc

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synetix.components.appmarket.core.model.AppSummary
import com.brilatia.arya.R
import com.brilatia.arya.ui.misc.adapter.GridAppSummaryAdapter

class AppRecommendHolder(val context: Context) {
    val view: View = View.inflate(context, R.layout.item_app_recommend_layout, null)
    private val titleLayout: LinearLayout = view.findViewById(R.id.title_ll)
    private val titleView: TextView = view.findViewById(R.id.title_tv)
    private val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    /**
     * The adapter starts with an empty list, so the row shows no items until setData is called.
     */
    private val adapter = GridAppSummaryAdapter(mutableListOf())

    init {
        // This declares that changes to the list's contents do not change the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // The spacing between items comes from the adapter itself, so the decoration matches the
        // adapter's layout.
        recyclerView.addItemDecoration(adapter.createItemDecoration(context))
    }

    fun setData(title: String, appSummaryList: MutableList<AppSummary>) {
        titleView.text = title
        adapter.setNewData(appSummaryList)
    }

    fun setTitleClickListener(onClickListener: View.OnClickListener) {
        titleLayout.setOnClickListener(onClickListener)
    }
}

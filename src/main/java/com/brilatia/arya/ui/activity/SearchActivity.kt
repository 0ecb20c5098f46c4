/*
 * Runs the search screen: a start panel of hot-keyword and history tags, an auto-complete list fed
 * by debounced typing, and a frame that hosts a result fragment once a keyword is submitted. The
 * presenter's replies arrive through the overridden SearchView methods, which set the
 * hotSearchLoaded, hasHotSearch and hasHistory flags that updateLoadingState reads to choose
 * between error, empty and content. updateSearchPanels switches which of the three panels is
 * visible. performSearch and the text watcher share suppressTextWatcher and the handler's pending
 * message, so a submitted keyword is not also treated as typing.
 */
package com.brilatia.arya.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synetix.components.appmarket.core.model.SearchHot
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.TimedText
import com.brilatia.arya.ui.activity.adapter.SearchAutoCompleteAdapter
import com.brilatia.arya.ui.activity.bean.SearchSuggestionMulti
import com.brilatia.arya.ui.activity.contract.SearchContract
import com.brilatia.arya.ui.activity.presenter.SearchPresenter
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.base.fragment.FragmentSingleConfigBean
import com.brilatia.arya.ui.fragment.CmsFragment
import com.brilatia.arya.ui.fragment.bean.CmsPageUrlType
import com.brilatia.arya.ui.misc.FragmentSwitcher
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.api.CmsListMapper
import com.brilatia.arya.ui.misc.listener.GlideScrollListener
import com.brilatia.arya.ui.misc.listener.SimpleTextWatcher
import com.brilatia.arya.ui.widget.flowlayout.TagAdapter
import com.brilatia.arya.ui.widget.flowlayout.TagFlowLayout
import com.brilatia.arya.utils.AppSystemUtils
import com.brilatia.arya.utils.thread.ThreadUtils
import com.google.android.material.appbar.AppBarLayout
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import ezy.ui.layout.LoadingLayout

class SearchActivity : ThemeActivity(), SearchContract.SearchView {
    companion object {
        fun createIntent(mContext: Context): Intent {
            return Intent(mContext, SearchActivity::class.java)
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var backIv: ImageView
    private lateinit var searchEt: EditText
    private lateinit var clearSearchIv: ImageView
    private lateinit var clearHistoryIv: ImageView
    private lateinit var searchInfoLoadingLl: LoadingLayout
    private lateinit var historySearchLl: LinearLayout
    private lateinit var historySearchTfl: TagFlowLayout<TimedText>
    private lateinit var hotSearchLl: LinearLayout
    private lateinit var hotSearchTfl: TagFlowLayout<SearchHot>
    private lateinit var searchResultFl: FrameLayout
    private lateinit var splitLine8View: View
    private lateinit var autoCompleteRv: RecyclerView

    /**
     * Written by showResult and showHistory, and read only by updateLoadingState when the search
     * text is cleared or history changes.
     */
    private var hasHotSearch = false
    private var hasHistory = false
    /**
     * Stays false until showResult runs and goes back to false in showSearchError, so clearing the
     * text after a failure shows the error page again, where its retry listener is attached.
     */
    private var hotSearchLoaded = false
    /**
     * True only while performSearch writes the chosen keyword into searchEt. The watcher then only
     * updates the clear icon, and neither resets the panels nor queues an auto-complete request.
     */
    private var suppressTextWatcher = false
    private val searchActPresenter by lazy { SearchPresenter() }
    private val fragmentManagerUtils by lazy { FragmentSwitcher(supportFragmentManager) }
    override val layoutId: Int get() = R.layout.activity_search
    private val searchAutoCompleteAdapter by lazy { SearchAutoCompleteAdapter(arrayListOf()) }

    /**
     * Main-looper handler whose only message, what = 1, is the debounced auto-complete. Each edit
     * removes the pending message and posts a new one 500 ms later, so typing "a", "ab", "abc" in
     * quick succession sends one request for "abc".
     */
    private val mHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The delayed message can fire after the user has left, so no request is made once
                // the activity is finishing.
                if (isFinishing)
                    return
                when (msg.what) {
                    // Debounced auto-complete request for the typed keyword
                    1 -> {
                        // Reads the field when the message fires, not when it was posted, and
                        // trims it, so text made only of spaces sends nothing.
                        val keyword = searchEt.text.toString().trim()
                        if (keyword.isNotEmpty()) {
                            searchActPresenter.searchKeyword(activity, keyword)
                        }
                    }
                }

            }
        }
    }

    /**
     * The lateinit views bound here are used by every later method, and reading one before this
     * runs throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        super.initView()
        appBarLayout = findViewById(R.id.appbar_layout)
        toolbar = findViewById(R.id.tool_bar)

        backIv = findViewById(R.id.back_iv)
        searchEt = findViewById(R.id.search_et)
        clearSearchIv = findViewById(R.id.clear_search_iv)
        searchInfoLoadingLl = findViewById(R.id.search_info_loading_ll)
        clearHistoryIv = findViewById(R.id.clear_history_iv)
        historySearchLl = findViewById(R.id.history_search_ll)
        historySearchTfl = findViewById(R.id.history_search_tfl)
        hotSearchLl = findViewById(R.id.hot_search_ll)
        hotSearchTfl = findViewById(R.id.hot_search_tfl)
        searchResultFl = findViewById(R.id.search_result_fl)
        splitLine8View = findViewById(R.id.split_line8_view)
        autoCompleteRv = findViewById(R.id.auto_complete_rv)
    }

    override fun initData() {
        super.initData()
        // Attached before the requests at the end of this method, so the presenter has a view to
        // call back.
        searchActPresenter.attachView(this)

        backIv.setImageDrawable(
            IconHelper.createWhiteIcon(
                activity,
                GoogleMaterial.Icon.gmd_arrow_back
            )
        )
        backIv.setOnClickListener {
            onBackPressed()
        }
        searchEt.setHint(R.string.search)
        searchEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Runs before the suppress check, so the clear icon also follows text set by
                // performSearch. If text is null, the safe call yields null, and null != false is
                // true, which hides the icon.
                clearSearchIv.visibility =
                    if (searchEt.text?.isNullOrEmpty() != false) View.GONE else View.VISIBLE
                if (suppressTextWatcher)
                    return
                // An emptied field returns to the start panel, rebuilds its state from the flags
                // and reopens the keyboard. The early return keeps an empty string out of the
                // debounce.
                if (s.isNullOrEmpty()) {
                    updateLoadingState()
                    updateSearchPanels(showLoading = true, showSearchResult = false, showAutoComplete = false)
                    AppSystemUtils.showSoftInput(searchEt)
                    return
                }
                mHandler.run {
                    if (hasMessages(1)) {
                        removeMessages(1)
                    }
                    sendEmptyMessageDelayed(1, 500)
                }
            }
        })
        // Only the IME search action submits the trimmed text and consumes the event. Other
        // actions return false and keep their default handling.
        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = searchEt.text.toString().trim()
                performSearch(keyword)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Clearing the text triggers the watcher's empty branch, which brings back the start
        // panel.
        clearSearchIv.setOnClickListener { searchEt.setText(null) }
        // Posted on ThreadUtils' handler rather than mHandler, so removing the debounce message
        // never cancels it.
        ThreadUtils.mainHandler.postDelayed({
            AppSystemUtils.showSoftInput(searchEt)
        }, 350)

        clearHistoryIv.setOnClickListener { searchActPresenter.clearSearchHistory(activity) }

        searchInfoLoadingLl.setRetryListener { searchActPresenter.refreshSearchData(activity) }
        autoCompleteRv.setHasFixedSize(true)
        autoCompleteRv.addOnScrollListener(GlideScrollListener())
        autoCompleteRv.layoutManager = LinearLayoutManager(activity)
        autoCompleteRv.adapter = searchAutoCompleteAdapter
        // getOrNull returns null when the position is past the data, for example after showKeyword
        // has emptied the list, and the click is then ignored.
        searchAutoCompleteAdapter.setOnItemClickListener { _, _, position ->
            val item = searchAutoCompleteAdapter.data.getOrNull(position) ?: return@setOnItemClickListener
            performSearch(item.originalText)
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and its item
        // clicks still fire after the keyboard is hidden.
        autoCompleteRv.setOnTouchListener { _, _ ->
            if (searchEt.isFocused) {
                AppSystemUtils.hideSoftInput(hostActivity, searchEt)
            }
            return@setOnTouchListener false
        }

        searchActPresenter.run {
            refreshSearchData(activity)
            fetchHotKeywords(activity)
        }
    }

    override fun onAfterResume() {
        super.onAfterResume()
        AnalyticsHelper.logScreenView(hostActivity)
    }

    override fun showSearchLoading() {
        updateSearchPanels(showLoading = true, showSearchResult = false, showAutoComplete = false)
        searchInfoLoadingLl.showLoading()
    }

    /**
     * Flags are set before the panels are drawn. The divider follows only the hot list, so history
     * alone shows no divider.
     */
    override fun showResult(hotSearchList: MutableList<SearchHot>, searchHistoryBeanList: MutableList<TimedText>) {
        hotSearchLoaded = true
        hasHotSearch = hotSearchList.isNotEmpty()
        hasHistory = searchHistoryBeanList.isNotEmpty()
        if (hotSearchList.isEmpty() && searchHistoryBeanList.isEmpty()) {
            searchInfoLoadingLl.showEmpty()
        } else {
            searchInfoLoadingLl.showContent()
        }
        splitLine8View.visibility = if (hotSearchList.isNotEmpty()) View.VISIBLE else View.GONE
        showHotTags(hotSearchList)
        showHistoryTags(searchHistoryBeanList)
    }

    override fun showSearchError(e: Exception) {
        hotSearchLoaded = false
        searchInfoLoadingLl.setErrorText(CmsListMapper.getErrorMessage(activity, e))
        searchInfoLoadingLl.showError()
    }

    /**
     * Leaves hotSearchLoaded unchanged, so a history update that follows a failed hot-keyword load
     * still shows the error page.
     */
    override fun showHistory(searchHistoryBeanList: MutableList<TimedText>) {
        hasHistory = searchHistoryBeanList.isNotEmpty()
        updateLoadingState()
        showHistoryTags(searchHistoryBeanList)
    }

    /**
     * Does not change the loading layout itself. It only requests the search history.
     */
    override fun hideSearchLoading() {
        searchActPresenter.loadSearchHistory(activity)
    }

    /**
     * Empties the auto-complete list only when it has items, so a reply for a new keyword never
     * shows suggestions left over from the previous one.
     */
    override fun showKeyword(searchText: String) {
        if (searchAutoCompleteAdapter.data.isNotEmpty()) {
            searchAutoCompleteAdapter.setNewData(arrayListOf())
        }
    }

    /**
     * Drops stale replies: if the user has moved from "ab" to "abc", suggestions for "ab" are
     * ignored. An empty list keeps the current data, and the panel appears only when the adapter
     * has something to show.
     */
    override fun showSuggestions(searchText: String, searchSuggestionMultiList: List<SearchSuggestionMulti>) {
        val keyword = searchEt.text.toString().trim()
        if (keyword.isEmpty() || keyword != searchText) {
            return
        }
        if (searchSuggestionMultiList.isNotEmpty()) {
            searchAutoCompleteAdapter.setNewData(searchSuggestionMultiList)
        }
        if (searchAutoCompleteAdapter.data.isNotEmpty()) {
            updateSearchPanels(showLoading = false, showSearchResult = false, showAutoComplete = true)
        }
    }

    /**
     * Every call in this class passes exactly one true, so only one of the loading layout, result
     * frame and suggestion list is visible at a time.
     */
    private fun updateSearchPanels(showLoading: Boolean, showSearchResult: Boolean, showAutoComplete: Boolean) {
        searchInfoLoadingLl.isVisible = showLoading
        searchResultFl.isVisible = showSearchResult
        autoCompleteRv.isVisible = showAutoComplete
    }

    /**
     * Example: hot keywords loaded but empty and history empty gives showEmpty. Neither flag is
     * consulted while hotSearchLoaded is false.
     */
    private fun updateLoadingState() {
        if (!hotSearchLoaded) {
            searchInfoLoadingLl.showError()
            return
        }
        if (!hasHotSearch && !hasHistory) {
            searchInfoLoadingLl.showEmpty()
            return
        }
        searchInfoLoadingLl.showContent()
    }

    /**
     * Ignores empty keywords. Hot tags with null keywords reach this method as "" and stop here.
     */
    private fun performSearch(keyword: String) {
        if (keyword.isEmpty() || isFinishing) {
            return
        }
        // A pending auto-complete would fire for the same text and make showSuggestions cover the
        // result frame, so it is removed before anything else.
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1)
        }
        // setText calls the watcher synchronously, so the flag must be set before it and cleared
        // only after the whole sequence.
        suppressTextWatcher = true
        searchEt.setText(keyword)
        // Selecting the keyword lets the next typing replace it in one step.
        searchEt.selectAll()
        AppSystemUtils.hideSoftInput(hostActivity, searchEt)
        updateSearchPanels(showLoading = false, showSearchResult = true, showAutoComplete = false)
        // The keyword is saved before history is reloaded, so the history tags can include it.
        searchActPresenter.saveSearchKeyword(activity, keyword)
        searchActPresenter.loadSearchHistory(activity)
        // A new CmsFragment is created for every search, carrying the keyword as its page
        // parameter for the SearchApp page type.
        fragmentManagerUtils.showFragment(
            searchResultFl, CmsFragment.newInstance(
                FragmentSingleConfigBean.Builder()
                    .setCmsPageUrlType(CmsPageUrlType.SearchApp)
                    .setFragParamsData(keyword)
                    .build()
            )
        )
        suppressTextWatcher = false
    }

    /**
     * Builds a new adapter on each call instead of updating the old one. A tag click searches
     * again with that entry's stored text.
     */
    private fun showHistoryTags(searchHistoryBeanList: MutableList<TimedText>) {
        historySearchLl.isVisible = searchHistoryBeanList.isNotEmpty()
        historySearchTfl.adapter = object : TagAdapter<TimedText>(searchHistoryBeanList) {
            override fun createView(i: Int, searchHistoryBean: TimedText): View {
                return View.inflate(
                    activity,
                    R.layout.act_search_history_tag,
                    null
                ).apply {
                    val historyTagTv = findViewById<TextView>(R.id.history_tag_tv)
                    historyTagTv.text = searchHistoryBean.text
                    setOnClickListener {
                        performSearch(searchHistoryBean.text)
                    }
                }
            }
        }
    }

    /**
     * Hides the whole hot section when the list is empty. Each tag shows keywords and falls back
     * to "" on click, which performSearch ignores.
     */
    private fun showHotTags(hotSearchList: MutableList<SearchHot>) {
        hotSearchLl.isVisible = hotSearchList.isNotEmpty()
        hotSearchTfl.adapter = object : TagAdapter<SearchHot>(hotSearchList) {
            override fun createView(i: Int, hotSearch: SearchHot): View {
                return View.inflate(
                    activity,
                    R.layout.act_search_hot_tag,
                    null
                ).apply {
                    val hotTagTv = findViewById<TextView>(R.id.hot_tag_tv)
                    hotTagTv.text = hotSearch.keywords

                    setOnClickListener {
                        performSearch(hotSearch.keywords.orEmpty())
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy, so the presenter has no view to call once the activity
        // is gone.
        searchActPresenter.detachView()
    }
}

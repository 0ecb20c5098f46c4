/*
 * Builds and drives the app-update list screen: it splits available updates into pending and
 * ignored rows, lets the user ignore or un-ignore a version from a popup, and starts downloads.
 * loadUpdateList does its list work inside withContext(Dispatchers.IO) and then hands the flat row
 * list, the pending updates and a scroll target to the view. The ignore state lives in
 * UpdatePrefs, shared by the list builder, the popup actions and syncIgnoredApps. Every public
 * method returns at once when no view is attached.
 */
package com.brilatia.arya.ui.fragment.presenter

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.synetix.components.appmarket.core.model.AppUpdate
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.IgnoredVersion
import com.brilatia.arya.model.prefs.UpdatePrefs
import com.brilatia.arya.ui.base.mvp.BasePresenter
import com.brilatia.arya.ui.fragment.bean.UpdateAppMulti
import com.brilatia.arya.ui.fragment.contract.UpdateListContract
import com.brilatia.arya.ui.misc.AppInstallManager
import com.brilatia.arya.ui.misc.download.DownloadManagerHelper
import com.brilatia.arya.ui.misc.update.UpdateManager
import com.brilatia.arya.ui.widget.author.AuthorPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdatePresenter : BasePresenter<UpdateListContract.UpdateListView>() {
    /**
     * Produces a flat row list: an UpdateHead plus pending items, then an IgnoreHead plus ignored
     * items. isFoldIgnoreList hides the ignored items, and isClickFoldView asks for a scroll
     * position near the ignore header.
     */
    fun loadUpdateList(
        context: Context,
        isFoldIgnoreList: Boolean,
        isClickFoldView: Boolean
    ) {
        if (mView == null) {
            return
        }
        scope.launch {
            try {
                mView?.showLoading()
                val updateAppMultiList = ArrayList<UpdateAppMulti>()
                val tempUsableAppList = ArrayList<AppUpdate>()
                // Stays -1, meaning no scroll target, unless isClickFoldView is set and an ignore
                // header exists.
                var mScrollViewPosition = -1
                withContext(Dispatchers.IO) {
                    // Pruning runs before the ignore map is read, so entries for packages no
                    // longer installed are dropped and don't mark updates as ignored.
                    syncIgnoredApps()
                    val appUpdateList = UpdateManager.instance.updates
                    val ignoredMap = UpdatePrefs.instance.ignoredAppsMap
                    val updateList = ArrayList<UpdateAppMulti.AppUpdateInfo>()
                    val ignoredList = ArrayList<UpdateAppMulti.AppUpdateInfo>()
                    appUpdateList.forEach {
                        val digest = it.appDigest
                        // The ignore lookup is keyed by the digest's versionId, so an update whose
                        // digest or versionId is null or empty always counts as pending.
                        val ignoreVersion =
                            digest?.versionId?.takeIf { id -> id.isNotEmpty() }?.let { id ->
                                ignoredMap[id]
                            }
                        val updateInfo = UpdateAppMulti.AppUpdateInfo(it)
                        if (ignoreVersion != null) {
                            updateInfo.timestamp = ignoreVersion.ignoreTime
                            updateInfo.ignored = true
                            ignoredList.add(updateInfo)
                        } else {
                            updateInfo.ignored = false
                            updateList.add(updateInfo)
                        }
                    }
                    // The header is added only at index 0, so an empty pending list yields no
                    // UpdateHead at all.
                    updateList.forEachIndexed { index, info ->
                        if (index == 0) {
                            updateAppMultiList.add(
                                UpdateAppMulti(UpdateAppMulti.UpdateType.UpdateHead)
                                    .apply {
                                        this.headInfo =
                                            UpdateAppMulti.UpdateHeadInfo(updateList.size)
                                    }
                            )
                        }
                        updateAppMultiList.add(
                            UpdateAppMulti(UpdateAppMulti.UpdateType.UpdateOrIgnoreItem)
                                .apply { this.appUpdateInfo = info }
                        )
                        tempUsableAppList.add(info.appUpdate)
                    }
                    // Ignored rows are ordered most recently ignored first. The header count is
                    // the full ignored size even when the items are folded away.
                    ignoredList.sortedByDescending { it.timestamp }.forEachIndexed { index, info ->
                        if (index == 0) {
                            updateAppMultiList.add(
                                UpdateAppMulti(UpdateAppMulti.UpdateType.IgnoreHead)
                                    .apply {
                                        this.ignoreInfo =
                                            UpdateAppMulti.IgnoreHeadInfo(
                                                ignoredList.size,
                                                isFoldIgnoreList
                                            )
                                    }
                            )
                        }
                        // When folded, only the IgnoreHead row is emitted for the ignored group.
                        if (!isFoldIgnoreList) {
                            updateAppMultiList.add(
                                UpdateAppMulti(UpdateAppMulti.UpdateType.UpdateOrIgnoreItem)
                                    .apply { this.appUpdateInfo = info }
                            )
                        }
                    }
                    if (isClickFoldView) {
                        // The loop keeps the index of the first IgnoreHead; later rows don't
                        // overwrite it.
                        updateAppMultiList.forEachIndexed { index, updateAppMulti ->
                            if (mScrollViewPosition == -1) {
                                if (updateAppMulti.updateType == UpdateAppMulti.UpdateType.IgnoreHead) {
                                    mScrollViewPosition = index
                                }
                            }
                        }
                        // Move the scroll target at most two rows past the ignore header
                        if (mScrollViewPosition != -1) {
                            // Example: the header is at index 5 in 9 rows, so i takes 5, 6 and 7,
                            // stops at 8, and the target becomes 7. With only 6 rows the target
                            // stays 5.
                            val start = mScrollViewPosition
                            for (i in start until updateAppMultiList.size) {
                                if (i >= start + 3) {
                                    break
                                }
                                mScrollViewPosition = i
                            }
                        }
                    }
                }
                // Only pending updates go into tempUsableAppList; ignored ones are never offered
                // for download.
                mView?.showUpdateList(updateAppMultiList, tempUsableAppList, mScrollViewPosition)
            } catch (e: Exception) {
                // A failure anywhere in the build reports through showError instead of showing a
                // partial list.
                e.printStackTrace()
                mView?.showError(e)
            }
        }
    }

    /**
     * isIgnore picks the single menu entry: id 0 adds the version to the ignore list and id 1
     * removes it.
     */
    fun showIgnoreMenu(
        context: Context,
        view: View,
        appUpdate: AppUpdate,
        isIgnore: Boolean
    ) {
        if (mView == null) {
            return
        }
        val menuStr: String
        var menuId = -1
        when {
            isIgnore -> {
                menuId = 0
                menuStr = context.getString(R.string.ignore_update)
            }
            else -> {
                menuId = 1
                menuStr = context.getString(R.string.cancel_ignore)
            }
        }
        if (menuId == -1) {
            return
        }
        // Without a digest there is nothing to key the ignore entry on, so no popup is shown.
        val appDigest = appUpdate.appDigest ?: return
        AuthorPopup(context, view).apply {
            menu.add(Menu.NONE, menuId, Menu.NONE, menuStr)
            setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        0 -> {
                            // The preference write finishes on IO before the view is told, so a
                            // reload triggered by onAppIgnored sees the new state.
                            scope.launch {
                                withContext(Dispatchers.IO) {
                                    UpdatePrefs.instance.addIgnoredApp(
                                        IgnoredVersion.fromAppDigest(appDigest)
                                    )
                                }
                                mView?.onAppIgnored()
                            }
                        }
                        1 -> {
                            scope.launch {
                                withContext(Dispatchers.IO) {
                                    UpdatePrefs.instance.removeIgnoredApp(
                                        IgnoredVersion.fromAppDigest(appDigest)
                                    )
                                }
                                mView?.onIgnoreCancelled()
                            }
                        }
                    }
                    // Returning true consumes the click for any item id.
                    return true
                }
            })
        }.show()
    }

    /**
     * Skips the call when the view is gone or there is nothing to download.
     */
    fun downloadUpdates(context: Context, usableUpdateList: List<AppUpdate>) {
        if (mView == null) {
            return
        }
        if (usableUpdateList.isEmpty()) {
            return
        }
        DownloadManagerHelper.instance.checkAppUpdates(context, usableUpdateList)
    }

    /**
     * Rewrites the ignore list, keeping only entries whose package the install scan still finds.
     * It does nothing until the scan is done, so an unfinished scan can't wipe valid entries.
     */
    private fun syncIgnoredApps() {
        if (!AppInstallManager.isScanDone) {
            return
        }
        val ignoredList = ArrayList<IgnoredVersion>()
        UpdatePrefs.instance.ignoredAppsMap.values.forEach {
            if (AppInstallManager.instance.findAppByPackageName(it.packName) != null) {
                ignoredList.add(it)
            }
        }
        UpdatePrefs.instance.saveIgnoredApps(ignoredList)
    }
}

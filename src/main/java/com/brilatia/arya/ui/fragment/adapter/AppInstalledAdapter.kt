/*
 * Shows installed apps: convert passes each AppInfo to the inner holder, which loads the icon,
 * fills label, size, version and split-APK tag, and wires the uninstall button, the option icon
 * and the row itself. The option icon opens a popup whose item ids are positions in the
 * installed_app_options array, dispatching to launching the app, an info dialog or its settings
 * screen. The info dialog renders app metadata as HTML and can copy that text to the clipboard.
 */
package com.brilatia.arya.ui.fragment.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.brilatia.arya.R
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.model.net.glide.GlideDiskCache.GlideImageLoader
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.widget.author.AuthorPopup
import com.brilatia.arya.ui.widget.button.StateButton
import com.brilatia.arya.ui.widget.roundview.RoundTextView
import com.brilatia.arya.utils.ClipboardUtils
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.bean.PackIconInfo
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.progress.DateUtils
import com.brilatia.arya.utils.progress.FormatUtils
import com.brilatia.arya.utils.toast.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rishabhharit.roundedimageview.RoundedImageView

/**
 * RecyclerView adapter for the installed app list.
 */
class AppInstalledAdapter(
    val mActivity: Activity,
    data: MutableList<AppInfo>?
) : BaseQuickAdapter<AppInfo, AppInstalledAdapter.AppInstalledViewHolder>(R.layout.item_frag_installed_app, data) {

    /**
     * Called by the base adapter for each row it binds, so all per-row work lives in the holder.
     */
    override fun convert(helper: AppInstalledViewHolder, item: AppInfo) {
        helper.setItemTag(item)
    }

    private fun showAppMenu(viewItem: View, appInfo: AppInfo) {
        val popupMenu = AuthorPopup(mContext, viewItem)
        val menu = popupMenu.menu
        val optionList = HtmlUtils.getStringArray(mContext, R.array.installed_app_options)
        // The running index becomes both the item id and its order, so the ids 0, 1 and 2 matched
        // below refer to the first three array entries.
        var i = 0
        for (item in optionList) {
            menu.add(0, i, i, item)
            i++
        }
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                0 -> IntentUtils.launchApp(mContext, appInfo.packageName)
                1 -> aboutAppInfo(appInfo)
                2 -> IntentUtils.openAppSettings(mContext, appInfo.packageName)
            }
            // Every click counts as handled, including ids past 2 that match no branch.
            true
        }
        popupMenu.show()
    }

    /**
     * Fills the placeholders of menu_app_info_hit in order; the version appears as name plus code
     * in parentheses, e.g. "1.2" and 12 give "1.2(12)", and lastUpdateTime is turned into a Date
     * before formatting.
     */
    private fun aboutAppInfo(appInfo: AppInfo) {
        val dialog = MaterialDialog(mContext)
        val aboutHint = dialog.context.getString(
            R.string.menu_app_info_hit,
            appInfo.versionName + "(" + appInfo.versionCode + ")",
            appInfo.packageName,
            appInfo.sourceDir,
            FormatUtils.formatFileSize(appInfo.dataSize),
            DateUtils.formatDateTime(DateUtils.toDate(appInfo.lastUpdateTime))
        )
        // The same parsed text is shown and copied, so the clipboard gets what the dialog
        // displays.
        val copyInfo = HtmlUtils.fromHtml(aboutHint)
        dialog.title(null, appInfo.label)
        dialog.message(null, copyInfo)

        dialog.negativeButton(android.R.string.cancel)

        dialog.positiveButton(android.R.string.copy) {
            ClipboardUtils.getInstance.copy(copyInfo)
            ToastUtils.showToast(mContext, R.string.copy_successfully)
        }
        dialog.show()
    }

    /**
     * Inner, so it can reach mActivity, mContext and showAppMenu of the enclosing adapter.
     */
    inner class AppInstalledViewHolder(view: View) :
        IBaseViewMultiHolder(view) {

        private val iconImage: RoundedImageView = view.findViewById(R.id.icon_riv5)
        private val nameText: TextView = view.findViewById(R.id.name_tv)
        private val versionText: TextView = view.findViewById(R.id.version_info_tv)
        private val sizeText: TextView = view.findViewById(R.id.size_tv)
        private val unInstallButton: StateButton = view.findViewById(R.id.un_installed_bt)
        private val optionImage: ImageView = view.findViewById(R.id.option_iv5)
        private val xapkTag: RoundTextView = view.findViewById(R.id.xapk_rtv)

        /**
         * Listeners are set again on every bind, so a recycled row always acts on the item it
         * currently shows.
         */
        fun setItemTag(dateItem: AppInfo) {
            super.setItemTag(dateItem)

            // The icon is keyed on package name and version code, and the placeholder colour fills
            // the view until it loads.
            GlideImageLoader(mContext, PackIconInfo(dateItem.packageName, dateItem.versionCode))
                .options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
                .into(iconImage)

            nameText.text = dateItem.label
            nameText.requestLayout()
            sizeText.text = FormatUtils.formatFileSize(dateItem.dataSize)
            versionText.text = dateItem.versionName
            // GONE rather than INVISIBLE, so the tag takes no space on non-split apps.
            xapkTag.visibility = if (dateItem.splitApk) View.VISIBLE else View.GONE

            unInstallButton.setOnClickListener {
                IntentUtils.uninstallApp(mActivity, dateItem.packageName)
            }
            optionImage.setOnClickListener {
                showAppMenu(it, dateItem)
            }
            itemView.setOnClickListener {
                // Passes the icon view along with the summary built from the installed app.
                ActivityLauncher.openAppDetail(mContext, SimpleAppInfo.fromInstalledApp(dateItem), ShareIconHolder(iconImage))
            }
        }
    }
}

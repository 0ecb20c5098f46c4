/*
 * Shows a list of APK and XApk package files as rows with an icon, name, version, size, an install
 * button and an options button. The adapter's convert hands each item to the view holder's
 * bindData, which branches on the asset type and fills the row from either ApkInfo or XApkInfo.
 * The options button opens a popup whose item ids are indexes into a string array: 0 asks to
 * delete the file and 1 shows an info dialog. Deleting removes the file and reports the asset
 * through the registered callback, but the adapter itself does not remove the row.
 */
package com.brilatia.arya.ui.fragment.adapter

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.afollestad.materialdialogs.MaterialDialog
import com.brilatia.arya.R
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.widget.author.AuthorPopup
import com.brilatia.arya.ui.widget.button.StateButton
import com.brilatia.arya.ui.widget.roundview.RoundTextView
import com.brilatia.arya.utils.ClipboardUtils
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.bean.ApkAssetBean as ApkAsset
import com.brilatia.arya.utils.bean.ApkAssetType
import com.brilatia.arya.utils.bean.ApkIconUrl
import com.brilatia.arya.utils.bean.ApkInfo
import com.brilatia.arya.utils.bean.XApkInfo
import com.brilatia.arya.utils.bean.XApkPath
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.io.FileUtils
import com.brilatia.arya.utils.progress.DateUtils
import com.brilatia.arya.utils.progress.FormatUtils
import com.brilatia.arya.utils.toast.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rishabhharit.roundedimageview.RoundedImageView

class InstallPackageAdapter(list: List<ApkAsset>?) : BaseQuickAdapter<ApkAsset, InstallPackageAdapter.InstallPackageViewHolder>(R.layout.item_frag_install_package, list) {

    /**
     * Delegates to bindData, so a row bound here and one bound through setItemTag go through the
     * same code.
     */
    override fun convert(helper: InstallPackageViewHolder, item: ApkAsset) {
        helper.bindData(item)
    }

    /**
     * Only the delete confirmations read this; if it is never set, confirming still deletes the
     * file but nothing is notified.
     */
    private var onClickViewHolderCallback: OnClickViewHolderCallback? = null

    fun setOnClickViewHolderCallback(callback: OnClickViewHolderCallback) {
        onClickViewHolderCallback = callback
    }

    /**
     * Inner so the row can use the adapter's mContext and call its menu methods directly.
     */
    inner class InstallPackageViewHolder : IBaseViewMultiHolder {

        private val iconImage: RoundedImageView = itemView.findViewById(R.id.icon_riv4)
        private val nameView: TextView = itemView.findViewById(R.id.name_tv)
        private val versionView: TextView = itemView.findViewById(R.id.version_info_tv)
        private val sizeView: TextView = itemView.findViewById(R.id.size_tv)
        private val installButton: StateButton = itemView.findViewById(R.id.install_bt)
        private val optionButton: ImageView = itemView.findViewById(R.id.option_iv4)
        private val flagsView: RoundTextView = itemView.findViewById(R.id.apk_flags_rtv)

        constructor(view: View) : super(view)

        /**
         * Casts blindly, so passing anything other than an ApkAsset throws ClassCastException.
         */
        override fun setItemTag(data: Any) {
            bindData(data as ApkAsset)
        }

        /**
         * Stores the item as the tag before binding; when the info matching the type is null, no
         * view in the row is changed.
         */
        fun bindData(dateItem: ApkAsset) {
            super.setItemTag(dateItem)
            when (dateItem.apkAssetType) {
                ApkAssetType.Apk -> {
                    dateItem.apkInfo?.let {
                        bindApkItem(it, dateItem)
                    }
                }
                ApkAssetType.XApk -> {
                    dateItem.xApkInfo?.let {
                        bindXApkItem(it, dateItem)
                    }
                }
            }
        }

        private fun bindApkItem(apkInfo: ApkInfo, apkAsset: ApkAsset) {
            // The icon source is built from the file path plus the version code, with 0 used when
            // the asset's apkInfo is null.
            GlideDiskCache.GlideImageLoader(mContext, ApkIconUrl(apkInfo.path, apkAsset.apkInfo?.versionCode ?: 0L))
                    .options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
                    .into(iconImage)
            // Both bind paths set the flag visibility explicitly because holders are reused, so a
            // row that showed an XApk tag would otherwise keep it.
            flagsView.visibility = View.GONE
            nameView.text = apkInfo.label
            nameView.requestLayout()
            sizeView.text = FormatUtils.formatFileSize(apkInfo.appSize)
            versionView.text = apkInfo.versionName
            versionView.visibility = View.VISIBLE
            // The listener is replaced on each bind so it points at this item's path; an invalid
            // path makes the click do nothing.
            installButton.setOnClickListener {
                if (FileUtils.isFilePathValid(apkInfo.path)) {
                    IntentUtils.installApkFile(mContext, apkInfo.path)
                }
            }
            optionButton.setOnClickListener { view ->
                showApkMenu(view, apkInfo, apkAsset)
            }
            // Tapping the row opens the detail screen built from this ApkInfo, passing the icon
            // view wrapped in ShareIconHolder.
            itemView.setOnClickListener {
                ActivityLauncher.openAppDetail(mContext, SimpleAppInfo.factory.fromApkInfo(apkInfo),
                        ShareIconHolder(iconImage))
            }
        }

        private fun bindXApkItem(xApkInfo: XApkInfo, apkAsset: ApkAsset) {
            val xApk = xApkInfo.xApk
            GlideDiskCache.GlideImageLoader(mContext, XApkPath(xApkInfo.path))
                    .options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
                    .into(iconImage)
            flagsView.visibility = View.VISIBLE
            flagsView.setText(R.string.xapk_tag)
            // Label and version name can be null for XApk metadata, so an empty string is shown
            // instead.
            nameView.text = xApk.label ?: ""
            nameView.requestLayout()
            // Uses the package's totalSize, not the size of a single APK.
            sizeView.text = FormatUtils.formatFileSize(xApk.totalSize)
            versionView.text = xApk.versionName ?: ""
            versionView.visibility = View.VISIBLE
            // The XApk file path goes to the same installApkFile call used for plain APKs.
            installButton.setOnClickListener {
                if (FileUtils.isFilePathValid(xApkInfo.path)) {
                    IntentUtils.installApkFile(mContext, xApkInfo.path)
                }
            }
            optionButton.setOnClickListener { view ->
                showXApkMenu(view, xApkInfo, apkAsset)
            }
            itemView.setOnClickListener {
                ActivityLauncher.openAppDetail(mContext, SimpleAppInfo.factory.fromXApkInfo(xApkInfo),
                        ShareIconHolder(iconImage))
            }
        }
    }

    /**
     * Each menu item id equals its position in install_package_options, so the array order decides
     * the action: index 0 deletes and index 1 shows info. Any extra entries do nothing, yet the
     * click is still reported as handled.
     */
    private fun showApkMenu(view: View, apkInfo: ApkInfo, apkAsset: ApkAsset) {
        val authorPopup = AuthorPopup(mContext, view)
        val menu = authorPopup.menu
        val menus = HtmlUtils.getStringArray(mContext, R.array.install_package_options)
        for ((index, menuString) in menus.withIndex()) {
            menu.add(0, index, index, menuString)
        }
        authorPopup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    0 -> {
                        confirmDeleteApk(apkAsset, apkInfo)
                    }
                    1 -> {
                        showApkInfoDialog(apkInfo)
                    }
                }
                return true
            }
        })
        authorPopup.show()
    }

    /**
     * Builds the same menu as showApkMenu but routes to the XApk delete and info handlers.
     */
    private fun showXApkMenu(view: View, xApkInfo: XApkInfo, apkAsset: ApkAsset) {
        val authorPopup = AuthorPopup(mContext, view)
        val menu = authorPopup.menu
        val menus = HtmlUtils.getStringArray(mContext, R.array.install_package_options)
        for ((index, menuString) in menus.withIndex()) {
            menu.add(0, index, index, menuString)
        }
        authorPopup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    0 -> {
                        confirmDeleteXApk(apkAsset, xApkInfo)
                    }
                    1 -> {
                        showXApkInfoDialog(xApkInfo)
                    }
                }
                return true
            }
        })
        authorPopup.show()
    }

    /**
     * The format arguments are, in order, version as name(code), for example "1.2(12)", package
     * name, path, formatted size and last-modified time. The copy button copies the rendered
     * message, not the raw format string.
     */
    private fun showApkInfoDialog(apkInfo: ApkInfo) {
        MaterialDialog(mContext).show {
            val infoMessage = HtmlUtils.fromHtml(mContext.getString(R.string.menu_app_info_hit,
                    apkInfo.versionName + "(" + apkInfo.versionCode + ")",
                    apkInfo.packageName,
                    apkInfo.path,
                    FormatUtils.formatFileSize(apkInfo.appSize),
                    DateUtils.formatDateTime(DateUtils.toDate(apkInfo.lastModified))
            ))
            title(null, apkInfo.label)
            message(null, infoMessage)
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.copy) {
                ClipboardUtils.getInstance.copy(infoMessage)
                ToastUtils.showToast(mContext, R.string.copy_successfully)
            }
        }
    }

    /**
     * Same message layout as the APK dialog, filled from the XApk metadata with totalSize and the
     * file's lastModified.
     */
    private fun showXApkInfoDialog(xApkInfo: XApkInfo) {
        val xApk = xApkInfo.xApk
        MaterialDialog(mContext).show {
            val infoMessage = HtmlUtils.fromHtml(mContext.getString(R.string.menu_app_info_hit,
                    xApk.versionName + "(" + xApk.versionCode + ")",
                    xApk.packageName,
                    xApkInfo.path,
                    FormatUtils.formatFileSize(xApk.totalSize),
                    DateUtils.formatDateTime(DateUtils.toDate(xApkInfo.lastModified))
            ))
            title(null, xApk.label)
            message(null, infoMessage)
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.copy) {
                ClipboardUtils.getInstance.copy(infoMessage)
                ToastUtils.showToast(mContext, R.string.copy_successfully)
            }
        }
    }

    /**
     * Nothing is deleted unless OK is pressed; the callback then runs whatever deleteByPath did,
     * since its result is not checked.
     */
    private fun confirmDeleteApk(apkAsset: ApkAsset, apkInfo: ApkInfo) {
        MaterialDialog(mContext).show {
            val deleteMessage = HtmlUtils.fromHtml(mContext.getString(R.string.delete_apk_xapk_file_message, apkInfo.label))
            title(null, apkInfo.label)
            message(null, deleteMessage)
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.ok) {
                FileUtils.deleteByPath(apkInfo.path)
                onClickViewHolderCallback?.onApkAssetDeleted(apkAsset)
            }
        }
    }

    /**
     * Mirrors confirmDeleteApk using the XApk label and path, and reports the same ApkAsset so the
     * owner can drop that entry.
     */
    private fun confirmDeleteXApk(apkAsset: ApkAsset, xApkInfo: XApkInfo) {
        val xApk = xApkInfo.xApk
        MaterialDialog(mContext).show {
            val deleteMessage = HtmlUtils.fromHtml(mContext.getString(R.string.delete_apk_xapk_file_message, xApk.label))
            title(null, xApk.label)
            message(null, deleteMessage)
            negativeButton(android.R.string.cancel)
            positiveButton(android.R.string.ok) {
                FileUtils.deleteByPath(xApkInfo.path)
                onClickViewHolderCallback?.onApkAssetDeleted(apkAsset)
            }
        }
    }

    /**
     * Implemented by the adapter's owner to react to a confirmed deletion, for example by removing
     * the asset from its list.
     */
    interface OnClickViewHolderCallback {
        fun onApkAssetDeleted(apkAsset: ApkAsset)
    }
}

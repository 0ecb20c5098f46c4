/*
 * Lets Glide load the icon of an APK file that is not installed. buildLoadData keys the request by
 * the ApkIconUrl model. It hands IconStreamFetcher a block that reads the archive's package info,
 * points its application info at the file, and turns the icon bitmap into a PNG stream. Any step
 * that returns null ends the block with null, which the fetcher turns into a failed load.
 */
package com.brilatia.arya.model.net.glide.loader

import com.brilatia.arya.app.App
import com.brilatia.arya.utils.appinfo.PackageInfoReader
import com.brilatia.arya.utils.bean.ApkIconUrl
import com.brilatia.arya.utils.image.BitmapToStream
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

/**
 * Loads the APK file's icon, read from the archive at its path, as a PNG stream.
 */
class ApkIconLoader : ModelLoader<ApkIconUrl, InputStream> {

    override fun buildLoadData(model: ApkIconUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // ObjectKey relies on the model's equals and hashCode to form the cache key.
        return ModelLoader.LoadData(ObjectKey(model), IconStreamFetcher {
            val packageManager = App.mContext.packageManager
            packageManager.getPackageArchiveInfo(model.filePath, 0)?.applicationInfo?.let {
                // Pointing the source dirs at the archive lets the icon load from this uninstalled file.
                it.sourceDir = model.filePath
                it.publicSourceDir = model.filePath
                PackageInfoReader.loadAppIcon(packageManager, it)?.let { bitmap -> BitmapToStream.toPngStream(bitmap) }
            }
        })
    }

    override fun handles(model: ApkIconUrl): Boolean = true

    class Factory : ModelLoaderFactory<ApkIconUrl, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ApkIconUrl, InputStream> = ApkIconLoader()

        override fun teardown() {}
    }
}

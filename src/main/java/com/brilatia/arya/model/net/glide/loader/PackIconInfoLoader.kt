/*
 * Lets Glide load the icon of an installed app named by a PackIconInfo. buildLoadData keys the
 * request on the model. It gives IconStreamFetcher a block that looks up the application info by
 * packName and turns the icon bitmap into a PNG stream.
 */
package com.brilatia.arya.model.net.glide.loader

import com.brilatia.arya.app.App
import com.brilatia.arya.utils.appinfo.PackageInfoReader
import com.brilatia.arya.utils.bean.PackIconInfo
import com.brilatia.arya.utils.image.BitmapToStream
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

/**
 * Loads the installed app's icon, by its package name, as a PNG stream.
 */
class PackIconInfoLoader : ModelLoader<PackIconInfo, InputStream> {

    override fun buildLoadData(model: PackIconInfo, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ObjectKey(model), IconStreamFetcher {
            val packageManager = App.mContext.packageManager
            // getApplicationInfo throws NameNotFoundException for a package that is not installed.
            // IconStreamFetcher catches it and fails the load.
            PackageInfoReader.loadAppIcon(packageManager, packageManager.getApplicationInfo(model.packName, 0))
                ?.let { BitmapToStream.toPngStream(it) }
        })
    }

    override fun handles(model: PackIconInfo): Boolean = true

    class Factory : ModelLoaderFactory<PackIconInfo, InputStream> {
        /**
         * Builds a new loader every time; the loader holds no state.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<PackIconInfo, InputStream> = PackIconInfoLoader()

        override fun teardown() {}
    }
}

/*
 * Lets Glide load an XAPK's icon. The fetcher block opens the stream with
 * XApkFileReader.openXApkStream for the file at xApkFilePath. A null result or an exception fails
 * the load in IconStreamFetcher.
 */
package com.brilatia.arya.model.net.glide.loader

import com.brilatia.arya.utils.apkfile.XApkFileReader
import com.brilatia.arya.utils.bean.XApkPath
import java.io.File
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

/**
 * Loads the XAPK's icon, the entry its manifest names, as a PNG stream.
 */
class XApkPathLoader : ModelLoader<XApkPath, InputStream> {

    override fun buildLoadData(model: XApkPath, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData(ObjectKey(model), IconStreamFetcher {
            XApkFileReader.openXApkStream(File(model.xApkFilePath))
        })
    }

    override fun handles(model: XApkPath): Boolean = true

    class Factory : ModelLoaderFactory<XApkPath, InputStream> {
        /**
         * The factory keeps nothing, so teardown has nothing to release.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<XApkPath, InputStream> = XApkPathLoader()

        override fun teardown() {}
    }
}

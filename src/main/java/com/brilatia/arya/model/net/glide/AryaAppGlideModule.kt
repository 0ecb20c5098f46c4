/*
 * Sets up the app's Glide instance. Custom loaders turn ApkIconUrl, PackIconInfo and XApkPath
 * models into image streams, a custom String loader runs ahead of the default ones, and network
 * fetches go through an OkHttp-based loader. The view tag id Glide stores requests under is also
 * set here. Glide's annotation processor finds this class through @GlideModule.
 */
package com.brilatia.arya.model.net.glide

import android.content.Context
import com.brilatia.arya.R
import com.brilatia.arya.model.net.glide.loader.ApkIconLoader
import com.brilatia.arya.model.net.glide.loader.PackIconInfoLoader
import com.brilatia.arya.model.net.glide.loader.StringUrlLoader
import com.brilatia.arya.model.net.glide.loader.XApkPathLoader
import com.brilatia.arya.model.net.okhttp.OkHttpUrlLoader
import com.brilatia.arya.utils.bean.ApkIconUrl
import com.brilatia.arya.utils.bean.PackIconInfo
import com.brilatia.arya.utils.bean.XApkPath
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.target.ViewTarget
import java.io.InputStream

@GlideModule
class AryaAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append adds each loader after Glide's built-in ones for that model type. prepend makes
        // StringUrlLoader be tried before the default String loaders. replace removes every
        // existing GlideUrl-to-InputStream loader, so all GlideUrl fetches use OkHttpUrlLoader.
        registry.append(ApkIconUrl::class.java, InputStream::class.java, ApkIconLoader.Factory())
                .append(PackIconInfo::class.java, InputStream::class.java, PackIconInfoLoader.Factory())
                .append(XApkPath::class.java, InputStream::class.java, XApkPathLoader.Factory())
                .prepend(String::class.java, InputStream::class.java, StringUrlLoader.Factory())
                .replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory());

    }

    /**
     * Glide keeps its default options. This runs when Glide is built, before any request, while
     * registerComponents runs only at the first load, after the first ViewTarget exists.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide keeps each request under this tag id, which leaves the view's plain setTag free
        // for other code.
        ViewTarget.setTagId(R.id.glide_tag)
    }

    override fun isManifestParsingEnabled(): Boolean {
        // Returning false skips scanning the manifest for GlideModule entries, since this
        // annotated module is found without it.
        return false
    }
}

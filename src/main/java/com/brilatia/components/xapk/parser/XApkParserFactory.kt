/*
 * Reads manifest.json from an .xapk zip and builds an XapkParser whose metadata comes from the
 * manifest and whose entries are streamed from the same ZipFile. The parser's lambda captures the
 * open zip, which is why the zip is not closed on success. Entry sizes are taken from the zip
 * itself, not the manifest, and become the progress totals of the extract tasks.
 */
package com.brilatia.components.xapk.parser

import android.content.Context
import com.brilatia.components.xapk.common.XapkManifest
import java.io.File
import java.io.InputStreamReader
import java.util.zip.ZipFile

/**
 * Opens an .xapk: a zip holding manifest.json, the APKs and the expansion (OBB) files. The zip
 * stays open while the parser lives, since the entries are read through it.
 */
object XApkParserFactory {

    /**
     * Only wraps the path in a File.
     */
    fun parse(context: Context, path: String): XapkParser? = parse(context, File(path))

    /**
     * Null when the file is no zip, has no manifest.json or the manifest names no package.
     */
    fun parse(context: Context, file: File): XapkParser? {
        return try {
            // Throws for a missing file or one that is no zip, and the catch below turns that into
            // null.
            val zip = ZipFile(file)
            val manifest = zip.getEntry("manifest.json")?.let { entry ->
                InputStreamReader(zip.getInputStream(entry), Charsets.UTF_8).use { XapkManifest.fromReader(it) }
            }
            val packageName = manifest?.packageName
            if (packageName == null) {
                // This is the only path that closes the zip. Once a parser is built, the zip stays
                // open with it.
                zip.close()
                return null
            }
            // Each call opens a new stream on the named entry, so the copy loop can read entries
            // one after another.
            XapkParser { name -> zip.getInputStream(zip.getEntry(name)) }.apply {
                this.packageName = packageName
                // The name in the user's language, where the manifest has one
                @Suppress("DEPRECATION")
                label = manifest.localesName?.get(context.resources.configuration.locale.language) ?: manifest.label
                versionName = manifest.versionName
                versionCode = manifest.versionCode
                totalSize = manifest.totalSize
                icon = manifest.icon
                expansions = manifest.expansions?.map { expansion ->
                    XapkParser.ExpansionEntry().apply {
                        path = expansion.file
                        installPath = expansion.installPath
                        // ZipEntry.size is -1 when the zip does not record it. Only an entry
                        // missing from the zip falls back to 0.
                        size = zip.getEntry(expansion.file)?.size ?: 0
                    }
                }
                // An XAPK without split APKs holds one APK, named after its package
                val apks = manifest.splitApks?.map { it.file } ?: listOf("$packageName.apk")
                // File entries keep the manifest's order, and ApkExtractTask copies only the
                // first.
                files = apks.map { apk ->
                    XapkParser.FileEntry().apply {
                        path = apk
                        size = zip.getEntry(apk)?.size ?: 0
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while opening or reading the zip or its manifest gives null instead of
            // propagating.
            null
        }
    }
}

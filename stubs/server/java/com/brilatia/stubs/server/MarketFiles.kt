/*
 * Part of the stand-in market server (see MarketServer): makes the files it serves under /files/ from the
 * catalog. APKs are built with aapt from small manifests (so PackageManager can read them), XAPKs are zips
 * of manifest.json, the APKs and an OBB, images are solid-colour PNGs, and .torrent files are single-file
 * torrents whose web seed (url-list) is the file itself on this server.
 */
package com.brilatia.stubs.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object MarketFiles {

    private const val PIECE_LENGTH = 16 * 1024

    /** Files that don't depend on the server's address, built once per class loader. */
    private var built: Map<String, ByteArray>? = null

    @Synchronized
    fun build(catalog: Catalog): Map<String, ByteArray> = built ?: LinkedHashMap<String, ByteArray>().also { files ->
        val work = Files.createTempDirectory("market-files").toFile()
        try {
            for (app in catalog.apps) {
                files[app.iconName()] = png(96, 96, app.rgb())
                for (i in 1..app.screenshots) files[app.screenshotName(i)] = png(180, 320, app.rgb())
                for (version in app.versions) {
                    val base = apk(work, manifest(app.packageName, version, app.label, null))
                    files[app.fileName(version)] = if (app.format != "xapk") base else xapk(work, app, version, base)
                }
            }
            val update = catalog.clientUpdate
            files[update.fileName] = apk(work, manifest(update.packageName,
                Version(update.versionCode, update.versionName), update.label, null))
        } finally {
            work.deleteRecursively()
        }
        built = files
    }

    /** A .torrent for [name] whose web seed is [url]. */
    fun torrent(name: String, bytes: ByteArray, url: String): ByteArray {
        val pieces = ByteArrayOutputStream()
        for (offset in bytes.indices step PIECE_LENGTH) {
            pieces.write(sha1(bytes.copyOfRange(offset, minOf(bytes.size, offset + PIECE_LENGTH))))
        }
        val info = mapOf("length" to bytes.size.toLong(), "name" to name, "piece length" to PIECE_LENGTH.toLong(),
            "pieces" to pieces.toByteArray())
        return ByteArrayOutputStream().also {
            bencode(it, mapOf("created by" to "MarketServer", "info" to info, "url-list" to listOf(url)))
        }.toByteArray()
    }

    fun sha1(bytes: ByteArray): ByteArray = MessageDigest.getInstance("SHA-1").digest(bytes)

    private fun manifest(packageName: String, version: Version, label: String, split: String?): String =
        """<?xml version="1.0" encoding="utf-8"?>
        |<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName"${
            if (split != null) " split=\"$split\"" else ""} android:versionCode="${version.versionCode}" android:versionName="${version.versionName}">
        |  <uses-sdk android:minSdkVersion="21" android:targetSdkVersion="34"/>
        |  <application android:label="${label.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")}" android:hasCode="false"/>
        |</manifest>
        |""".trimMargin()

    private fun apk(work: File, manifest: String): ByteArray {
        val dir = Files.createTempDirectory(work.toPath(), "apk").toFile()
        File(dir, "AndroidManifest.xml").writeText(manifest)
        val out = File(dir, "out.apk")
        val framework = System.getenv("FRAMEWORK_RES") ?: "/usr/share/android-framework-res/framework-res.apk"
        val process = ProcessBuilder("aapt", "package", "-f", "-M", File(dir, "AndroidManifest.xml").path,
            "-I", framework, "-F", out.path).redirectErrorStream(true).start()
        val log = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0 && out.isFile) { "aapt failed: $log" }
        return out.readBytes()
    }

    private fun xapk(work: File, app: CatalogApp, version: Version, base: ByteArray): ByteArray {
        val entries = LinkedHashMap<String, ByteArray>()
        entries["${app.packageName}.apk"] = base
        for (split in app.splits) {
            entries["$split.apk"] = apk(work, manifest(app.packageName, version, app.label, split))
        }
        val obbPath = "Android/obb/${app.packageName}/main.${version.versionCode}.${app.packageName}.obb"
        if (app.obbSize > 0) entries[obbPath] = ByteArray(app.obbSize) { (it % 251).toByte() }
        entries["icon.png"] = png(96, 96, app.rgb())
        val manifest = mapOf(
            "xapk_version" to 2, "package_name" to app.packageName, "name" to app.label,
            "version_code" to version.versionCode.toString(), "version_name" to version.versionName,
            "min_sdk_version" to "21", "target_sdk_version" to "34", "total_size" to entries.values.sumOf { it.size.toLong() },
            "icon" to "icon.png", "split_configs" to app.splits, "permissions" to emptyList<String>(),
            "split_apks" to listOf(mapOf("file" to "${app.packageName}.apk", "id" to "base")) +
                    app.splits.map { mapOf("file" to "$it.apk", "id" to it) },
            "expansions" to (if (app.obbSize > 0) listOf(mapOf("file" to obbPath,
                "install_location" to "EXTERNAL_STORAGE", "install_path" to obbPath)) else emptyList()))
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(Catalog.gson.toJson(manifest).toByteArray())
            for ((name, bytes) in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
            }
        }
        return out.toByteArray()
    }

    /** A solid-colour 8-bit RGB PNG. */
    private fun png(width: Int, height: Int, rgb: Int): ByteArray {
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + 3 * x] = (rgb shr 16).toByte()
            row[2 + 3 * x] = (rgb shr 8).toByte()
            row[3 + 3 * x] = rgb.toByte()
        }
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels, Deflater()).use { repeat(height) { _ -> it.write(row) } }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }
        for ((type, body) in listOf("IHDR" to header.toByteArray(), "IDAT" to pixels.toByteArray(), "IEND" to ByteArray(0))) {
            val crc = CRC32()
            crc.update(type.toByteArray())
            crc.update(body)
            data.writeInt(body.size)
            data.write(type.toByteArray())
            data.write(body)
            data.writeInt(crc.value.toInt())
        }
        return out.toByteArray()
    }

    private fun bencode(out: ByteArrayOutputStream, value: Any) {
        when (value) {
            is Long -> out.write("i${value}e".toByteArray())
            is String -> bencode(out, value.toByteArray())
            is ByteArray -> { out.write("${value.size}:".toByteArray()); out.write(value) }
            is List<*> -> { out.write('l'.code); value.forEach { bencode(out, it!!) }; out.write('e'.code) }
            is Map<*, *> -> {
                out.write('d'.code)
                for (key in value.keys.map { it as String }.sorted()) { bencode(out, key); bencode(out, value[key]!!) }
                out.write('e'.code)
            }
            else -> error("cannot bencode $value")
        }
    }
}

/*
 * Checks that XapkManifest.fromReader maps an XAPK manifest's snake_case JSON keys onto its
 * properties, including the locale map, the split APK list and the expansion entries.
 */
package com.brilatia.components.xapk

import com.brilatia.components.xapk.common.XapkManifest
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader

class XapkManifestTest {

    @Test
    fun manifestJsonParses() {
        val json = """{"xapk_version":2,"package_name":"com.example.game","name":"Game","version_name":"1.2",
            "version_code":"12","total_size":2048,"icon":"icon.png","locales_name":{"fr":"Jeu"},
            "split_apks":[{"file":"com.example.game.apk","id":"base"},{"file":"config.arm64_v8a.apk","id":"config.arm64_v8a"}],
            "expansions":[{"file":"Android/obb/com.example.game/main.12.com.example.game.obb","install_location":"EXTERNAL_STORAGE",
            "install_path":"Android/obb/com.example.game/main.12.com.example.game.obb"}]}"""
        // The non-null assertion fails the test if the parser returns null.
        val manifest = XapkManifest.fromReader(StringReader(json))!!
        assertEquals(2, manifest.xapkVersion)
        assertEquals("com.example.game", manifest.packageName)
        // The JSON key "name" is read into label.
        assertEquals("Game", manifest.label)
        // version_code is quoted in the JSON and stays a String.
        assertEquals("12", manifest.versionCode)
        // total_size comes back as a Long.
        assertEquals(2048L, manifest.totalSize)
        assertEquals("Jeu", manifest.localesName!!["fr"])
        assertEquals(listOf("com.example.game.apk", "config.arm64_v8a.apk"), manifest.splitApks!!.map { it.file })
        assertEquals("EXTERNAL_STORAGE", manifest.expansions!![0].installLocation)
    }
}

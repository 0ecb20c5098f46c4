/*
 * Part of the stand-in market server (see MarketServer): the catalog it serves, read from catalog.json
 * (stubs/server/resources). Every answer of the server is computed from these entries.
 */
package com.brilatia.stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

internal class Catalog(
    val pageSize: Int = 20,
    val developers: List<CatalogDeveloper> = emptyList(),
    val apps: List<CatalogApp> = emptyList(),
    val hotKeywords: List<Map<String, Any>> = emptyList(),
    val clientUpdate: ClientUpdate = ClientUpdate(),
) {
    fun developer(app: CatalogApp) = developers.first { it.id == app.developer }

    fun app(packageName: String?) = apps.firstOrNull { it.packageName == packageName }

    companion object {
        val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create()

        fun load(): Catalog = Catalog::class.java.getResourceAsStream("/catalog.json")!!.reader().use {
            gson.fromJson(it, Catalog::class.java)
        }
    }
}

internal class CatalogDeveloper(val id: String = "", val name: String = "", val signatures: String = "")

internal class CatalogApp(
    val packageName: String = "",
    val label: String = "",
    val category: String = "",
    val developer: String = "",
    val color: String = "#808080",
    val averageStar: Double = 0.0,
    val commentNumber: Long = 0,
    val appState: String = "download",
    val screenshots: Int = 0,
    val description: String = "",
    val format: String = "apk",
    val splits: List<String> = emptyList(),
    val obbSize: Int = 0,
    /** Newest first. */
    val versions: List<Version> = emptyList(),
) {
    fun rgb() = color.removePrefix("#").toInt(16)
    fun versionId(version: Version) = "$packageName-${version.versionCode}"
    fun fileName(version: Version) = "${packageName}_${version.versionCode}.$format"
    fun iconName() = "${packageName}_icon.png"
    fun screenshotName(index: Int) = "${packageName}_screen$index.png"
}

internal class Version(
    val versionCode: Long = 0,
    val versionName: String = "",
    val updateTime: Long = 0,
    val updateText: String = "",
)

internal data class ClientUpdate(
    val packageName: String = "",
    val label: String = "",
    val fileName: String = "",
    val versionCode: Long = 0,
    val versionName: String = "",
    val whatsNew: String = "",
    val updateType: String = "normal",
    val forceUpdate: Boolean = false,
    val immediatelyUpdate: Boolean = false,
    val updateDelayTime: Double = 0.0,
    val betaPercent: Int = 100,
    val platform: String = "app",
)

/*
 * Stand-in for the market server the app talks to (its host is named nowhere in the tree), on
 * okhttp3 MockWebServer: MarketServer().start() binds 127.0.0.1 on a free port; baseUrl is
 * "http://127.0.0.1:PORT". Every answer is computed from the request and catalog.json:
 * - pure-api/app/... : the market API of AppMarketRepository (lists paged by page/hasNext, search and
 *   suggestions by keyword, detail by digest, updates by the posted version codes; unknown apps give
 *   the API error NOT_FOUND). Those that carry cf=1 (the client's anti-spider mode) answer 403 with an
 *   HTML body until the cookie from pure-api/cf-challenge is presented; marketCalls keeps their URLs.
 * - pure-api/config/auto_update: the client self-update config (clientUpdate; its otherUrl is a page);
 *   pure-api/page/...: plain web pages.
 * - files/<name>: APK, XAPK, PNG and .torrent files (see MarketFiles), with Range support.
 * - LOG_PATH: the log upload; what it receives is kept in uploadedLogs.
 */
package com.brilatia.stubs.server

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.GzipSource
import java.io.Closeable
import java.net.InetAddress
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

class MarketServer : Closeable {

    private val server = MockWebServer()
    private val catalog = Catalog.load()
    private val files = LinkedHashMap<String, ByteArray>()
    /** Each served file's SHA-1 in hex, worked out once at start. */
    private val sha1Hex = HashMap<String, String>()
    /** Padded base64, as such tokens often are: the value holds "=". */
    private val clearanceToken = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().take(16).toByteArray())

    lateinit var baseUrl: String
        private set

    /** When on, market calls answer 503, as a server that is down. */
    @Volatile
    var marketDown = false

    /** What pure-api/config/auto_update serves: the catalog's entry until a copy with other values is set. */
    @Volatile
    internal var clientUpdate = catalog.clientUpdate

    /** When above 0, files/ answers send this many bytes each 100 ms: a download slow enough to pause. */
    @Volatile
    var fileBytesPer100Ms = 0L

    /** The URLs of the market calls, in order. */
    val marketCalls: MutableList<HttpUrl> = CopyOnWriteArrayList()

    /** The bodies posted to LOG_PATH, in order. */
    val uploadedLogs: MutableList<ByteArray> = CopyOnWriteArrayList()

    fun start(): MarketServer {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        files.putAll(MarketFiles.build(catalog))
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}"
        for (name in files.keys.filter { it.endsWith(".apk") || it.endsWith(".xapk") }) {
            files["$name.torrent"] = MarketFiles.torrent(name, files[name]!!, fileUrl(name))
        }
        files.forEach { (name, bytes) -> sha1Hex[name] = MarketFiles.sha1(bytes).joinToString("") { "%02x".format(it) } }
        return this
    }

    override fun close() = server.shutdown()

    fun fileUrl(name: String) = "$baseUrl/files/$name"

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        if (path.startsWith("/pure-api/app/")) marketCalls.add(url)
        return when {
            path.startsWith("/files/") -> file(request, path.removePrefix("/files/"))
            path == "/pure-api/cf-challenge" -> html("Checking your browser", "<p>Done.</p>")
                .addHeader("Set-Cookie", "$CLEARANCE_COOKIE=$clearanceToken; Path=/")
            path.startsWith("/pure-api/app/") && marketDown -> MockResponse().setResponseCode(503)
            path.startsWith("/pure-api/app/") && url.queryParameter("cf") == "1" && !cleared(request) ->
                html("Checking your browser", "<p>Please wait.</p>").setResponseCode(403)
            path.startsWith("/pure-api/app/") -> market(path.removePrefix("/pure-api/app/"), url, request)
            path == "/pure-api/config/auto_update" -> ok(clientUpdate())
            path.startsWith("/pure-api/page/") -> page(path.removePrefix("/pure-api/page/").removeSuffix(".html"))
            path == LOG_PATH && request.method == "POST" -> {
                uploadedLogs.add(request.body.readByteArray())
                MockResponse()
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun cleared(request: RecordedRequest) =
        request.getHeader("Cookie")?.split(";")?.any { it.trim() == "$CLEARANCE_COOKIE=$clearanceToken" } == true

    private fun market(name: String, url: HttpUrl, request: RecordedRequest): MockResponse {
        val app = catalog.app(url.queryParameter("package_name"))
        return when (name) {
            "category" -> paged(url, catalog.apps.filter { it.category == url.queryParameter("category_id") }.map(::summary))
            "similar" -> app?.let { paged(url, catalog.apps.filter { it.category == app.category && it != app }.map(::summary)) }
            "developer" -> paged(url, catalog.apps.filter { catalog.developer(it).id == url.queryParameter("id") }.map(::summary))
            "search" -> paged(url, search(url.queryParameter("q")).map(::summary))
            "search_suggestion" -> ok(search(url.queryParameter("k")).map { mapOf("key" to it.label) })
            "search_suggestion_prefetch" -> ok(catalog.apps.map { mapOf("key" to it.label) })
            "search_keywords" -> ok(catalog.hotKeywords)
            "req_update" -> app?.let { ok("ok") }
            "detail" -> app?.let {
                val versionId = url.queryParameter("version_id").orEmpty()
                val versionCode = url.queryParameter("version_code")?.toLongOrNull() ?: 0
                val version = when {
                    versionId.isNotEmpty() -> app.versions.firstOrNull { app.versionId(it) == versionId }
                    versionCode > 0 -> app.versions.firstOrNull { it.versionCode == versionCode }
                    else -> app.versions.first()
                }
                version?.let { ok(detail(app, version)) }
            }
            "version" -> app?.let { paged(url, app.versions.map { update(app, it) + ("isOfficial" to true) }) }
            "update" -> {
                var body: okio.Source = request.body
                if (request.getHeader("Content-Encoding") == "gzip") body = GzipSource(body)
                val installed = Catalog.gson.fromJson(Buffer().apply { writeAll(body) }.readUtf8(), List::class.java)
                paged(url, installed.map { it as Map<*, *> }.mapNotNull { pkg ->
                    val candidate = catalog.app(pkg["package_name"] as String?)
                    val latest = candidate?.versions?.first()
                    if (latest != null && latest.versionCode > (pkg["version_code"] as Number).toLong()) update(candidate, latest) else null
                })
            }
            else -> return error(404, "NOT_FOUND")
        } ?: error(200, "NOT_FOUND")
    }

    private fun search(keyword: String?) = if (keyword.isNullOrBlank()) emptyList() else
        catalog.apps.filter { it.label.contains(keyword, true) || it.packageName.contains(keyword, true) }

    private fun paged(url: HttpUrl, items: List<Any>): MockResponse {
        val page = maxOf(1, url.queryParameter("page")?.toIntOrNull() ?: 1)
        val from = minOf(items.size, (page - 1) * catalog.pageSize)
        val to = minOf(items.size, from + catalog.pageSize)
        return ok(mapOf("data" to items.subList(from, to), "hasNext" to (to < items.size)))
    }

    private fun image(name: String, width: Int, height: Int): Map<String, Any> {
        val file = mapOf("url" to fileUrl(name), "format" to mapOf("width" to width, "height" to height))
        return mapOf("thumbnail" to file, "original" to file)
    }

    private fun digest(app: CatalogApp, version: Version) = mapOf("versionId" to app.versionId(version),
        "packageName" to app.packageName, "versionCode" to version.versionCode,
        "signatures" to catalog.developer(app).signatures)

    private fun developer(app: CatalogApp) = catalog.developer(app).let { mapOf("name" to it.name, "id" to it.id) }

    private fun summary(app: CatalogApp) = mapOf("label" to app.label, "icon" to image(app.iconName(), 96, 96),
        "averageStar" to app.averageStar, "commentNumber" to app.commentNumber, "developer" to developer(app),
        "appDigest" to digest(app, app.versions.first()), "appState" to app.appState)

    private fun apkAsset(app: CatalogApp, version: Version): Map<String, Any> {
        val name = app.fileName(version)
        val bytes = files[name]!!
        return mapOf("format" to app.format, "name" to name, "size" to bytes.size,
            "sha1" to sha1Hex[name]!!,
            "torrentUrl" to fileUrl("$name.torrent"), "urls" to listOf(fileUrl(name)), "urlSeed" to fileUrl(name),
            "threadCount" to 2, "trackers" to emptyList<String>(), "isContainApks" to app.splits.isNotEmpty(),
            "isOBB" to (app.obbSize > 0), "expireData" to System.currentTimeMillis() + 30 * 24 * 3600 * 1000L)
    }

    private fun update(app: CatalogApp, version: Version) = mapOf("label" to app.label,
        "icon" to image(app.iconName(), 96, 96), "versionName" to version.versionName, "updateText" to version.updateText,
        "updateTime" to version.updateTime, "developer" to developer(app), "appDigest" to digest(app, version),
        "apkAsset" to apkAsset(app, version))

    private fun detail(app: CatalogApp, version: Version) = mapOf("appName" to app.label,
        "appIcon" to image(app.iconName(), 96, 96), "averageStar" to app.averageStar, "commentNumber" to app.commentNumber,
        "shareUrl" to "$baseUrl/pure-api/page/app?package_name=${app.packageName}",
        "reportUrl" to "$baseUrl/pure-api/page/report?package_name=${app.packageName}",
        "apkAsset" to apkAsset(app, version), "developer" to developer(app),
        "screenshotList" to (1..app.screenshots).map { image(app.screenshotName(it), 180, 320) },
        "videoInfoList" to emptyList<Any>(), "appTagList" to emptyList<Any>(), "updateText" to version.updateText,
        "updateTime" to version.updateTime, "existHistoryApp" to (app.versions.size > 1), "isCompatible" to true,
        "scoreNumber5" to app.commentNumber, "appDigest" to digest(app, version), "isBuy" to false,
        "adSupported" to false, "isOfficial" to true, "contentRating" to listOf("Everyone"),
        "permissions" to listOf("android.permission.INTERNET"), "categoryName" to app.category,
        "appState" to app.appState, "description" to app.description, "versionName" to version.versionName)

    private fun clientUpdate() = clientUpdate.let {
        val fn = Base64.getEncoder().encodeToString(it.fileName.toByteArray())
        mapOf("hasNext" to false, "data" to mapOf("packageName" to it.packageName, "versionCode" to it.versionCode,
            "versionName" to it.versionName, "whatsNew" to it.whatsNew, "updateType" to it.updateType,
            "forceUpdate" to it.forceUpdate, "immediatelyUpdate" to it.immediatelyUpdate,
            "updateDelayTime" to it.updateDelayTime, "betaPercent" to it.betaPercent,
            "source" to mapOf("platform" to it.platform, "url" to "${fileUrl(it.fileName)}?_fn=$fn",
                "otherUrl" to "$baseUrl/pure-api/page/${it.fileName.substringBeforeLast('.')}")))
    }

    /** home and featured list the apps (featured by rating), category groups them; other pages show their name. */
    private fun page(name: String): MockResponse {
        val groups = when (name) {
            "home" -> mapOf("Apps" to catalog.apps)
            "featured" -> mapOf("Featured" to catalog.apps.sortedByDescending { it.averageStar })
            "category" -> catalog.apps.groupBy { it.category }
            else -> emptyMap()
        }
        val body = groups.entries.joinToString("") { (title, apps) ->
            "<h2>$title</h2><ul>" + apps.joinToString("") { "<li><a href=\"${appLink(it)}\">${it.label}</a></li>" } + "</ul>"
        }
        return html(name, body)
    }

    private fun appLink(app: CatalogApp): String {
        val version = app.versions.first()
        val developer = catalog.developer(app)
        return "arya://app-detail?" + mapOf("app_name" to app.label, "package_name" to app.packageName,
            "version_code" to version.versionCode.toString(), "icon_url" to fileUrl(app.iconName()),
            "version_id" to app.versionId(version), "signatures" to developer.signatures,
            "developer_id" to developer.id, "developer_name" to developer.name)
            .entries.joinToString("&amp;") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    private fun file(request: RecordedRequest, name: String): MockResponse {
        val bytes = files[name] ?: return MockResponse().setResponseCode(404)
        val response = MockResponse().setHeader("Content-Type", contentType(name)).setHeader("Accept-Ranges", "bytes")
            .setHeader("ETag", "\"" + sha1Hex[name]!! + "\"")
        var start = 0
        var end = bytes.size - 1
        val range = Regex("bytes=(\\d*)-(\\d*)").matchEntire(request.getHeader("Range")?.trim().orEmpty())
        if (range != null) {
            val (first, last) = range.destructured
            if (first.isEmpty()) {
                start = maxOf(0, bytes.size - (last.toIntOrNull() ?: 0))
            } else {
                start = first.toInt()
                if (last.isNotEmpty()) end = minOf(end, last.toInt())
            }
            if (start > end) {
                return response.setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
            }
            response.setResponseCode(206).setHeader("Content-Range", "bytes $start-$end/${bytes.size}")
        }
        if (request.method == "HEAD") return response.setHeader("Content-Length", end - start + 1)
        if (fileBytesPer100Ms > 0) response.throttleBody(fileBytesPer100Ms, 100, TimeUnit.MILLISECONDS)
        return response.setBody(Buffer().write(bytes, start, end - start + 1))
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.')) {
        "apk" -> "application/vnd.android.package-archive"
        "png" -> "image/png"
        "torrent" -> "application/x-bittorrent"
        else -> "application/octet-stream"
    }

    private fun ok(result: Any) = json(200, mapOf("error" to mapOf("code" to "SUCCESS", "message" to ""), "result" to result))

    private fun error(code: Int, error: String) = json(code, mapOf("error" to mapOf("code" to error, "message" to error)))

    private fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(Catalog.gson.toJson(body))

    private fun html(title: String, body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>")

    companion object {
        /** The path of the log upload (LogUploader posts to it). */
        const val LOG_PATH = "/m/v2-4/log"
        const val CLEARANCE_COOKIE = "cf_clearance"
    }
}

// Stand-in for the app's news feed server (the news CDN, which can't be reached here). A small HTTP
// server on this machine's loopback interface that keeps its own news items in memory, one list per
// company app, and answers from them:
//   GET /{code}-notifications/native_notifications.json  -> the app's items as a JSON array of news.dto.NewsDto
//   GET /{code}-notifications/news/{slug}.html            -> the item's article HTML (404 if no such item)
//   GET /{code}-notifications/img/{slug}.png              -> a picture drawn for the item (404 if no such item)
//   GET /{code}-notifications/news_and_alerts.html?sl=... -> the web page a shared link opens (the article)
// {code} is one of the NewsDeeplinks paths (mbc, bcn, zgz, tnn, sdo); anything else is 404. Each feed
// starts with three items dated 1, 6 and 45 days before the server's clock; publish() adds more.
// Start it with NewsServer().start(); baseUrl is what the Koin property `news_base_url` takes.
package standin.news

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.time.LocalDate
import java.util.Collections
import javax.imageio.ImageIO
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import news.dto.NewsDto

class NewsServer(private val clock: Clock = Clock.systemUTC()) {

    /** One stored news item; [paragraphs] make the article body. */
    data class Item(val slug: String, val title: String, val date: LocalDate, val paragraphs: List<String>)

    private val codes = listOf("mbc", "bcn", "zgz", "tnn", "sdo")
    private val feeds: MutableMap<String, MutableList<Item>> = Collections.synchronizedMap(mutableMapOf())

    private var server: HttpServer? = null

    /** Requests served so far, newest last ("/zgz-notifications/native_notifications.json"). */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Scheme, host and port, without a trailing "/" (NewsDeeplinks appends the feed path). */
    val baseUrl: String
        get() = "http://localhost:${server!!.address.port}"

    init {
        val today = LocalDate.now(clock)
        for (code in codes) {
            feeds[code] = mutableListOf(
                Item(
                    "service-changes-${today.minusDays(1)}", "Service changes from ${today.plusDays(2)}",
                    today.minusDays(1),
                    listOf(
                        "Some lines change their route from ${today.plusDays(2)} because of works in the city centre.",
                        "Check the stops of your line before you travel.",
                    ),
                ),
                Item(
                    "new-timetables-${today.minusDays(6)}", "New timetables", today.minusDays(6),
                    listOf("New timetables start on ${today.minusDays(6)}.", "Real-time arrivals already show them."),
                ),
                Item(
                    "old-notice-${today.minusDays(45)}", "Old notice", today.minusDays(45),
                    listOf("This notice is older than a month."),
                ),
            )
        }
    }

    /** Adds an item to the feed of [code] (e.g. "zgz"); it is served from then on. */
    fun publish(code: String, item: Item) {
        synchronized(feeds) { feeds.getValue(code).add(item) }
    }

    fun start(port: Int = 0): NewsServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            requests.add(uri.toString())
            val parts = uri.path.trim('/').split('/')
            val code = parts.first().removeSuffix("-notifications")
            val items = feeds[code]
            if (exchange.requestMethod != "GET" || items == null || !parts.first().endsWith("-notifications")) {
                return send(exchange, 404, "text/plain", "Not found".toByteArray())
            }
            val rest = parts.drop(1).joinToString("/")
            when {
                rest == "native_notifications.json" -> {
                    val dtos = snapshot(items).map { item ->
                        NewsDto(
                            slug = item.slug,
                            title = item.title,
                            imagePath = "img/${item.slug}.png",
                            date = item.date.toString(),
                            contentPath = "news/${item.slug}.html",
                        )
                    }
                    val json = Json.encodeToString(ListSerializer(NewsDto.serializer()), dtos)
                    send(exchange, 200, "application/json; charset=utf-8", json.toByteArray())
                }
                rest.startsWith("news/") && rest.endsWith(".html") ->
                    sendArticle(exchange, find(items, rest.removePrefix("news/").removeSuffix(".html")), "../img/")
                rest == "news_and_alerts.html" ->
                    sendArticle(exchange, find(items, query(uri.rawQuery)["sl"]), "img/")
                rest.startsWith("img/") && rest.endsWith(".png") -> {
                    val item = find(items, rest.removePrefix("img/").removeSuffix(".png"))
                        ?: return send(exchange, 404, "text/plain", "Not found".toByteArray())
                    send(exchange, 200, "image/png", picture(item))
                }
                else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
            }
        } finally {
            exchange.close()
        }
    }

    private fun snapshot(items: MutableList<Item>): List<Item> = synchronized(feeds) { items.toList() }

    private fun find(items: MutableList<Item>, slug: String?): Item? = snapshot(items).firstOrNull { it.slug == slug }

    private fun sendArticle(exchange: HttpExchange, item: Item?, imagePrefix: String) {
        if (item == null) return send(exchange, 404, "text/plain", "Not found".toByteArray())
        val html = buildString {
            append("<p><img src=\"").append(imagePrefix).append(item.slug).append(".png\"></p>")
            item.paragraphs.forEach { append("<p>").append(escape(it)).append("</p>") }
        }
        send(exchange, 200, "text/html; charset=utf-8", html.toByteArray())
    }

    /** A 64x36 picture whose two colours come from the item's slug and date. */
    private fun picture(item: Item): ByteArray {
        val top = Color(item.slug.hashCode() or 0x404040)
        val bottom = Color(item.date.hashCode() or 0x202020)
        val image = BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 36) for (x in 0 until 64) image.setRGB(x, y, if (y < 18) top.rgb else bottom.rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

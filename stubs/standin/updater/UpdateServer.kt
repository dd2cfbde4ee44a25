// Stand-in for the server the app's updates are downloaded from (the update info's "furl", which can't
// be reached here). A small HTTP server on this machine's loopback interface: GET /apk/<name>-<versionCode>.apk
// answers a package file (a ZIP holding a manifest text that names the app, the version and the time it
// was built), made from the request's name and version and the clock. Other paths get 404. Start it with
// UpdateServer().start(); baseUrl is what the app's `update_base_url` setting takes.
// GET /update/<package> answers that package's update info (the JSON the app reads as RemoteUpdateInfo),
// computed from the releases published to it so far: the newest version, the newest version that forces
// the update (0 if none) and the download URL of the newest package; a package with no release gets 404.
// It starts with no release; publish() adds one (tests do).
package standin.updater

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Clock
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UpdateServer(private val clock: Clock = Clock.systemUTC()) {

    private class Release(val versionCode: Long, val forced: Boolean, val published: Instant)

    private val releases = ConcurrentHashMap<String, MutableList<Release>>()

    /** Publishes [versionCode] of [packageName] now; [forced] makes every older version update. */
    fun publish(packageName: String, versionCode: Long, forced: Boolean) {
        releases.getOrPut(packageName) { CopyOnWriteArrayList() } += Release(versionCode, forced, clock.instant())
    }

    private lateinit var server: HttpServer

    val baseUrl: String
        get() = "http://localhost:${server.address.port}"

    fun start(port: Int = 0): UpdateServer = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            .apply {
                createContext("/apk/", this@UpdateServer::handle)
                createContext("/update/", this@UpdateServer::handleInfo)
                start()
            }
    }

    fun stop() = server.stop(0)

    /** The package file for [name] at [versionCode]. */
    fun packageFile(name: String, versionCode: Long): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("META-INF/MANIFEST.MF"))
            zip.write("Manifest-Version: 1.0\nPackage: $name\nVersion-Code: $versionCode\nBuilt: ${clock.instant()}\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }

    /** The update info of the package named by the path, from its releases published until now. */
    private fun handleInfo(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/update/")
        val now = clock.instant()
        val published = releases[name].orEmpty().filter { !it.published.isAfter(now) }
        if (published.isEmpty()) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        val latest = published.maxOf { it.versionCode }
        val forced = published.filter { it.forced }.maxOfOrNull { it.versionCode } ?: 0
        val url = "$baseUrl/apk/$name-$latest.apk"
        val bytes = ("{\"do\":false,\"gp\":false,\"web\":false,\"p\":\"$name\",\"vc\":$latest,\"fuvc\":$forced," +
            "\"furl\":\"$url\",\"wurl\":\"$url\",\"v\":1}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun handle(exchange: HttpExchange) {
        val match = Regex("/apk/([\\w.]+)-(\\d+)\\.apk").matchEntire(exchange.requestURI.path)
        val bytes = match?.let { packageFile(it.groupValues[1], it.groupValues[2].toLong()) }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

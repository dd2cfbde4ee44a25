// Stand-in for the server the app's updates are downloaded from (the update info's "furl", which can't
// be reached here). A small HTTP server on this machine's loopback interface: GET /apk/<name>-<versionCode>.apk
// answers a package file (a ZIP holding a manifest text that names the app, the version and the time it
// was built), made from the request's name and version and the clock. Other paths get 404. Start it with
// UpdateServer().start(); baseUrl is what the app's `update_base_url` setting takes.
package standin.updater

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Clock
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class UpdateServer(private val clock: Clock = Clock.systemUTC()) {

    private lateinit var server: HttpServer

    val baseUrl: String
        get() = "http://localhost:${server.address.port}"

    fun start(port: Int = 0): UpdateServer = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            .apply { createContext("/apk/", this@UpdateServer::handle); start() }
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

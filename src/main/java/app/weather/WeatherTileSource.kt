/*
 * Supplies Google Maps overlay tiles for one weather layer type and one timestamp by downloading
 * them over HTTP with a bearer token. Each getTile call blocks in runBlocking while it fetches a
 * token, builds the tile URL and downloads the bytes through the injected client. createHttpClient
 * builds such a client with a 10 MB disk cache, so repeated tiles can be served from cache. The
 * class also implements CoroutineScope on a Job with the main dispatcher, which getTile does not
 * use.
 */
package app.weather

import android.content.Context
import app.transit.data.Authenticator
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.torravel.weathersubmodule.domain.entities.MapLayerType
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.getOrNull
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class WeatherTileSource(
    private val client: OkHttpClient,
    private val layerType: MapLayerType,
    private val epochSecond: Long,
    private val authenticator: Authenticator,
    private val appId: String,
    private val baseUrl: String,
) : TileProvider, CoroutineScope {
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Blocks the calling thread until the token fetch and the HTTP call finish. A missing token,
     * no URL, a non-success status or a null body all return TileProvider.NO_TILE.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile = runBlocking {
        val token = authenticator.fetchIdToken().getOrNull()
            ?: return@runBlocking TileProvider.NO_TILE

        val url = buildTileUrl(x, y, zoom) ?: return@runBlocking TileProvider.NO_TILE

        try {
        client.newCall(
            Request.Builder()
                .get()
                .url(url)
                .header("Authorization", "Bearer $token")
                .build(),
        )
            .execute()
            .use { response ->
                if (response.isSuccessful) {
                    // cacheResponse is non-null when the cache supplied or validated this
                    // response; here it only triggers a log line.
                    if (response.cacheResponse != null) {
                        Logger.log("Response is from cache $url")
                    }
                    response.body?.bytes()?.let {
                        // The tile is always declared 256x256, whatever image the bytes contain.
                        Tile(256, 256, it)
                    } ?: TileProvider.NO_TILE
                } else {
                    TileProvider.NO_TILE
                }
            }
        } catch (e: IOException) {
            // Network failures also yield NO_TILE, while exceptions of other types propagate out
            // of getTile.
            TileProvider.NO_TILE
        }
    }

    private fun buildTileUrl(x: Int, y: Int, zoom: Int): String? {
        // Only zoom levels 0 through 10 get a URL. For example, zoom 12 returns null, and getTile
        // then answers NO_TILE without a request.
        if (zoom < 0) return null
        return if (zoom < 11) {
            (
                "${baseUrl}weatherTiles?" +
                    "o=${layerType.code}&" +
                    "x=$x&" +
                    "y=$y&" +
                    "z=$zoom&" +
                    "t=$epochSecond&" +
                    "appId=$appId"
                ).also {
                // The logged URL carries no token, because the token travels in the Authorization
                // header.
                Logger.log("Tile request = $it")
            }
        } else {
            null
        }
    }

    companion object {
        /**
         * Passing one client to several WeatherTileSource instances lets them share the
         * weatherTilesCache directory; level NONE keeps both logging interceptors silent.
         */
        fun createHttpClient(context: Context): OkHttpClient {
            val logLevel = HttpLoggingInterceptor.Level.NONE
            return OkHttpClient.Builder()
                .cache(
                    Cache(
                        directory = File(context.cacheDir, "weatherTilesCache"),
                        maxSize = 10 * 1024 * 1024L, // 10 MB
                    ),
                )
                .addInterceptor(HttpLoggingInterceptor().setLevel(logLevel))
                .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(logLevel))
                .build()
        }

    }
}

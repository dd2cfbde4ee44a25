/*
 * Fetches an elements container for an agency and type from a server and decodes it from JSON,
 * returning every handled outcome as a Result2. fetchElements runs on the IO dispatcher, gets the
 * path from ConfigurationsProvider and an ID token from Authenticator, then passes a
 * bearer-authorized GET to fetchContainers on a client that is built once. If the token fetch
 * fails, its error is returned and no request is sent.
 */
package app.realtime

import android.content.Context
import app.auth.OfflineCacheInterceptor
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivElementsContainer
import providers.ConfigurationsProvider
import app.univ.repository.ElementsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.brotli.BrotliInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OkHttp implementation of [ElementsRepository] for elements containers.
 */
class ElementsContainerClient(
    private val context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val configurationsProvider: ConfigurationsProvider
) : ElementsRepository {

    companion object {
        /**
         * Byte cap of the on-disk response cache: 100 × 1024 × 1024 = 104,857,600 bytes.
         */
        private const val DISK_CACHE_SIZE = 100L * 1024 * 1024
    }

    /**
     * The client is built on the first getClient call and reused after that, so the cache
     * directory is opened once. Kotlin's default lazy is synchronized, so concurrent first calls
     * still build only one client.
     */
    private val lazyClient: Lazy<OkHttpClient> = lazy {
        // Both loggers are set to Level.NONE and log nothing until their level is raised.
        val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val networkLoggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

        OkHttpClient.Builder()
            .connectTimeout(40, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .cache(Cache(File(context.cacheDir, "containersCache"), DISK_CACHE_SIZE))
            .addInterceptor(BrotliInterceptor)
            .addInterceptor(OfflineCacheInterceptor(context))
            .addInterceptor(loggingInterceptor)
            .addNetworkInterceptor(networkLoggingInterceptor)
            .build()
    }

    private fun getClient(): OkHttpClient = lazyClient.value

    /**
     * Executes synchronously, so it must run off the main thread, as it does under fetchElements.
     * A 2xx body is decoded straight from its stream; a 404 gives Err("Unexpected code 404"). Only
     * IOException and SerializationException become Err; other exceptions reach the caller.
     */
    private fun fetchContainers(client: OkHttpClient, request: Request): Result2<UnivElementsContainer, String> {
        return try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val reply = response.body!!.byteStream()
                    Ok(Json.decodeFromStream<UnivElementsContainer>(reply))
                } else {
                    Err("Unexpected code ${response.code}")
                }
            }
        } catch (e: IOException) {
            // An exception without a message yields the literal text "null".
            Err(e.localizedMessage ?: "null")
        } catch (e: SerializationException) {
            Err(e.localizedMessage ?: "null")
        }
    }

    override suspend fun fetchElements(type: UnivAgencyAndType): Result2<UnivElementsContainer, String> = withContext(Dispatchers.IO) {
        val serverConfiguration = configurationsProvider.getConfiguration(type)
        val path = serverConfiguration.elementsContainerPath()
        // With path p, agencyId 5 and type 3, the URL is $baseUrl/p?a=5&t=3; the values are
        // inserted as plain text.
        val url = "$baseUrl/${path}?a=${type.agencyId}&t=${type.type}"

        // A token is fetched on every call, before any request is built.
        val reqResult = when (val tokenResult = authenticator.fetchIdToken()) {
            is Ok -> {
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer ${tokenResult.value}")
                    .get()
                    .build()
                Ok(request)
            }
            is Err -> Err(tokenResult.error)
        }

        when (reqResult) {
            is Ok -> fetchContainers(getClient(), reqResult.value)
            is Err -> Err(reqResult.error)
        }
    }
}

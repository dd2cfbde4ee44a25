/*
 * Fetches the stop list for one agency from a remote HTTP endpoint and decodes it into
 * UnivStopWithRoutesData objects, serving as the CercaniasStopsProvider. fetchStops first obtains
 * an ID token from the Authenticator, then sends an authorized GET through a lazily built
 * OkHttpClient with a 10 MiB disk cache. Token failures, non-2xx statuses and thrown exceptions
 * all come back as Err with a message.
 */
package app.lorlazo.remote

import repository.CercaniasStopsProvider
import android.content.Context
import app.auth.OfflineCacheInterceptor
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.v2.UnivStopWithRoutesData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2
import java.io.File
import java.util.concurrent.TimeUnit

class LorlazoStopsRemoteSource(
  private val context: Context,
  private val authenticator: Authenticator,
  private val baseUrl: String,
  private val isDebug: Boolean,
) : CercaniasStopsProvider {
  private val json by lazy { Json { ignoreUnknownKeys = true } }

  private val client: OkHttpClient by lazy {
    // Cache limit is 10 * 1024 * 1024 = 10,485,760 bytes; the client is built once on first use
    // and reused by every later fetch.
    OkHttpClient.Builder()
      .cache(Cache(File(context.cacheDir, "lorlazo_cache"), 10L * 1024L * 1024L))
      .connectTimeout(30L, TimeUnit.SECONDS)
      .readTimeout(30L, TimeUnit.SECONDS)
      .addNetworkInterceptor(NetworkLoggingInterceptor())
      .addInterceptor(OfflineCacheInterceptor(context))
      .addInterceptor(
        HttpLoggingInterceptor().apply {
          level =
            if (isDebug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
          // Keeps the bearer token out of the debug header logs.
          redactHeader("Authorization")
        }
      )
      .addNetworkInterceptor(
        HttpLoggingInterceptor().apply {
          level =
            if (isDebug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
          redactHeader("Authorization")
        }
      )
      .build()
  }

  /**
   * Switches to Dispatchers.IO because execute() blocks the calling thread until the response
   * arrives.
   */
  override suspend fun fetchStops(
    agencyAndType: UnivAgencyAndType
  ): Result2<List<UnivStopWithRoutesData>, String> =
    withContext<Result2<List<UnivStopWithRoutesData>, String>>(Dispatchers.IO) {
      val url = "$baseUrl/stops?a=${agencyAndType.agencyId}"
      // If the token fetch fails, no request is sent and its error string is returned as is.
      when (val token = authenticator.fetchIdToken()) {
        is Ok -> {
          val request =
            Request.Builder().url(url).addHeader("Authorization", "Bearer ${token.value}").get()
              .build()
          // Timeouts, I/O errors, a null body from requireNotNull and decode failures are caught
          // here and returned as Err with the exception message.
          runCatching {
              client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                  val body = requireNotNull(response.body?.string())
                  Ok(
                    json.decodeFromString(
                      ListSerializer(UnivStopWithRoutesData.serializer()),
                      body,
                    )
                  )
                } else {
                  Err("Unexpected code ${response.code}")
                }
              }
            }
            .getOrElse { Err(it.message ?: "Unknown error") }
        }
        is Err -> Err(token.error)
      }
    }

  companion object
}

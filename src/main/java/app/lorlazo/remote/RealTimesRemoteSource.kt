/*
 * Fetches real-time arrival data for one stop, agency and route type from the remote API and
 * decodes it into a UnivStopRoutesSimpleRealTimes, serving as the RealTimesRepository. Each call
 * gets an ID token from the Authenticator, then sends an authorized GET through a lazily built
 * OkHttpClient with its own 2 MiB disk cache. Token failures, non-2xx statuses and thrown
 * exceptions all come back as Err with a message.
 */
package app.lorlazo.remote

import repository.RealTimesRepository
import android.content.Context
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.v2.UnivStopRoutesSimpleRealTimes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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

class RealTimesRemoteSource(
  private val context: Context,
  private val authenticator: Authenticator,
  private val baseUrl: String,
  private val isDebug: Boolean,
) : RealTimesRepository {
  private val json by lazy { Json { ignoreUnknownKeys = true } }

  private val client: OkHttpClient by lazy {
    // Cache limit is 2 * 1024 * 1024 = 2,097,152 bytes, kept in a directory separate from the
    // stops cache.
    OkHttpClient.Builder()
      .cache(Cache(File(context.cacheDir, "lorlazo_real_times_cache"), 2L * 1024L * 1024L))
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .addNetworkInterceptor(NetworkLoggingInterceptor())
      .addInterceptor(HttpLoggingInterceptor().apply { level = if (isDebug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE; redactHeader("Authorization") })
      .addNetworkInterceptor(HttpLoggingInterceptor().apply { level = if (isDebug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE; redactHeader("Authorization") })
      .build()
  }

  override suspend fun fetchRealTimes(
    agencyId: String,
    stopId: String,
    type: RouteType,
  ): Result2<UnivStopRoutesSimpleRealTimes, String> = withContext(Dispatchers.IO) {
    // For agencyId A, stopId S and a type whose code is c, this gives
    // "<baseUrl>/realTimes?a=A&s=S&t=c".
    val url = "$baseUrl/realTimes?a=$agencyId&s=$stopId&t=${type.code}"
    when (val token = authenticator.fetchIdToken()) {
      is Ok -> {
        val request = Request.Builder()
          .url(url)
          .addHeader("Authorization", "Bearer ${token.value}")
          .get()
          .build()
        // Timeouts, I/O errors, a null body from requireNotNull and decode failures are caught
        // here and returned as Err.
        runCatching {
          client.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
              val body = requireNotNull(response.body?.string())
              Ok(json.decodeFromString(UnivStopRoutesSimpleRealTimes.serializer(), body))
            } else {
              Err("Unexpected code ${response.code}")
            }
          }
        }.getOrElse { Err(it.message ?: "Unknown error") }
      }
      is Err -> Err(token.error)
    }
  }

  companion object
}

/*
 * Fetches a JSON list of news items through one lazily built OkHttp client and maps each entry to
 * a NewsItem; it can also find an item by slug or download an item's source page as text.
 * listItems builds the URL from NewsDeeplinks and passes successful responses to parseNewsList.
 * findItemBySlug calls listItems, so every lookup issues a new list request that the HTTP cache
 * may answer. Blocking calls run on Dispatchers.IO, and failures come back as Err with a message
 * string.
 */
package app.news.dependencies

import android.content.Context
import app.auth.OfflineCacheInterceptor
import app.news.NewsDeeplinks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import news.NewsRepository
import news.dto.NewsDto
import news.dto.NewsDtoMapper
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.brotli.BrotliInterceptor
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2 as Result
import java.io.File
import newsmodel.NativeNewsItem as NewsItem
import java.io.IOException

class DefaultNewsRepository(private val context: Context, private val isDebug: Boolean) : NewsRepository {

    /**
     * Built on first use and then shared by all calls; the 1,048,576-byte disk cache lives in
     * nativeNewsCache under the app cache directory, and header logging is added only when isDebug
     * is true.
     */
    private val client by lazy {

        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }

        val networkInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
        }

        val builder = OkHttpClient.Builder()
        val cacheSize = 1024 * 1024L

        builder.cache(Cache(File(context.cacheDir, "nativeNewsCache"), cacheSize))
        builder.addInterceptor(BrotliInterceptor)
        builder.addInterceptor(OfflineCacheInterceptor(context))
        if(isDebug) {
            builder.addInterceptor(loggingInterceptor)
            // The network interceptor logs the headers actually sent and received on the wire,
            // while the application one logs the call as the repository issued it.
            builder.addNetworkInterceptor(networkInterceptor)
        }
        builder.build()
    }

    private fun parseNewsList(response: Response):Result<List<NewsItem>, String>{
        // Only decoding failures are turned into an error; mapping runs outside the try
        val newsDtoList = try {
            // A null body, or JSON that does not match NewsDto (unknown keys included, under the
            // default Json settings), throws here and becomes Err.
            Json.decodeFromStream(ListSerializer(NewsDto.serializer()), response.body!!.byteStream())
        } catch (e:Throwable) {
            return Err(e.localizedMessage ?: "Error Parsing body")
        }
        return Ok(newsDtoList.map {
            // Company app and base URL are resolved inside the lambda, so a list of three items
            // performs three lookups.
            val app = NewsDeeplinks.getCompanyApp(context)
            val baseUrl = NewsDeeplinks.getBaseUrl(app)
            NewsDtoMapper.toNewsItem(it, baseUrl)
        })
    }

    /**
     * Returns the body of the item's sourceUrl as text; a non-2xx status gives Err with the code.
     */
    override suspend fun shareItem(item: NewsItem): Result<String, String> {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(item.sourceUrl)
                .get()
                .build()

            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Err("Error code: ${response.code}")
                    } else {
                        Ok(response.body!!.string())
                    }
                }
            } catch (e: Exception) {
                Err(e.localizedMessage ?: "Body Not found")
            }
        }
    }

    override suspend fun findItemBySlug(slug: String): Result<NewsItem, String> {
        return withContext(Dispatchers.IO) {
            when(val newsList = listItems()){
                is Ok -> {
                    // With duplicate slugs the first match in list order wins.
                    val searchedNews = newsList.value.firstOrNull { it.slug == slug }
                    if (searchedNews != null) {
                        Ok(searchedNews)
                    } else {
                        Err("News Not found for $slug")
                    }
                }
                is Err -> {
                    Err(newsList.error)
                }
            }
        }
    }

    override suspend fun listItems(): Result<List<NewsItem>, String> {
        return withContext(Dispatchers.IO) {
            val app = NewsDeeplinks.getCompanyApp(context)
            val url = NewsDeeplinks.getNativeNotificationsUrl(app)

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            // Only IOException is caught here; any other exception from the call reaches the
            // caller.
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Err("Error code: ${response.code}")
                    } else {
                        // Parsed inside use so the body stream is read before the response is
                        // closed.
                        parseNewsList(response)
                    }
                }
            } catch (e: IOException) {
                Err(e.localizedMessage ?: "")
            }
        }
    }
}

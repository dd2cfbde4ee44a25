package favorites.firestore2

import android.content.Context
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import app.lines.AppConfig
import transit.realtime.ScheduledInfoRepository
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import logging.Logger
import app.report.isNetworkAvailable
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScheduleRepository(private val context: Context, private val timetableBaseUrl: String) : ScheduledInfoRepository {
    private val httpClient by lazy {
        val appContext = context // Captura el contexto
        val loggingBodyInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        val loggingHeadersInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        // The cache holds 10 * 1024 * 1024 = 10,485,760 bytes under cacheDir.
        OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "cercaSchedulesCache"), 10L * 1024 * 1024))
            // Interceptor de red que fuerza la cabecera Cache-Control de la respuesta
            .addNetworkInterceptor(object : Interceptor {
                // Network interceptors run only for responses that really come from the network,
                // so cache hits never pass here. Overwriting Cache-Control lets the cache keep and
                // serve the response for 86,400 seconds, whatever the server sent.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    Logger.debug("OkHttp", "Executing ACTUAL NETWORK call")

                    val originalResponse = chain.proceed(request)

                    // Si llegamos aquí, la petición SÍ fue a la red
                    val maxAge = 24 * 60 * 60 // 24 horas
                    return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=$maxAge")
                        .build()
                }
            })
            // Interceptor de aplicación: sin red se fuerza la respuesta de la caché
            .addInterceptor { chain ->
                val request = chain.request()
                val response = if (!appContext.isNetworkAvailable()) { // Usa appContext capturado
                    Logger.debug("OkHttp", "No network available, requesting data from cache")
                    // FORCE_CACHE never uses the network. With no cached entry, OkHttp answers
                    // with a 504 response instead of throwing.
                    val cacheRequest = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                    chain.proceed(cacheRequest).also { Logger.debug("OkHttp", "Using forced cached response") }
                } else {
                    Logger.debug("OkHttp", "Network is available")
                    chain.proceed(request)
                }
                response
            }
            .addInterceptor(loggingBodyInterceptor)
            .addNetworkInterceptor(loggingHeadersInterceptor)
            .build()
    }

    private val apiService by lazy {
        TimetableRepository(timetableBaseUrl)
    }


    override fun getScheduledInfo(
        originId: String,
        destinationId: String,
        date: String
    ): Single<LorlazoScheduledInfoV2> {

        // runBlocking blocks whichever thread runs the emitter until the request finishes.
        return Single.create { emitter: SingleEmitter<LorlazoScheduledInfoV2> ->
            // Llama a la API
            val response = runBlocking {
                // The date must be in yyyyMMdd form. Any other form throws DateTimeParseException
                // here, outside the runCatching below.
                apiService.fetchPointToPoint(
                    AppConfig.nucleusCode,
                    originId,
                    destinationId,
                    LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyyMMdd"))
                )
            }

            // Si la llamada o el mapeo fallan, se devuelve un objeto estándar sin viajes
            val result = when (response) {
                is Ok -> runCatching { TripMapper.toScheduledInfo(response.value) }.getOrNull()
                is Err -> null
            } ?: LorlazoScheduledInfoV2(
                originId = originId,
                destinationId = destinationId,
                date = date,
                routeType = LorlazoScheduledInfoV2.RouteTypeV2.Direct
            )

            // Emite el resultado (éxito o error formateado) al Single upstream
            emitter.onSuccess(result)
        }
            // Planificador en el que se ejecuta la emisión
            .subscribeOn(Schedulers.io())
            // Planificador en el que se observa el resultado
            .observeOn(AndroidSchedulers.mainThread())

    }
}

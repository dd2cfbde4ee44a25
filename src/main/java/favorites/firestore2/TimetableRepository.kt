/*
 * Fetches a point-to-point schedule between two stations for one day by posting a JSON body to a
 * servlet under the base URL. fetchPointToPoint builds that body, runs the blocking call on the IO
 * dispatcher, and decodes a successful reply into Point2PointResponse. Both an HTTP error status
 * and a thrown exception come back as an error string.
 */
package favorites.firestore2

import com.alrofen.transit.lorlazo.lib.entities.Point2PointResponse
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import result.Result2

class TimetableRepository(private val baseUrl: String = "https://horarios.renfe.com") {
    private val json: Json by lazy {
        Json { ignoreUnknownKeys = true }
    }
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().build()
    }


    /**
     * The date is written as digits in yyyyMMdd order, and every field other than the four
     * arguments is the same on each request.
     */
    private fun buildRequestBody(city: String, origin: String, destination: String, date: LocalDate): String {
        return """
            {
                "nucleo": "$city",
                "origen": "$origin",
                "destino": "$destination",
                "fchaViaje": "${DateTimeFormatter.ofPattern("yyyyMMdd").format(date)}",
                "validaReglaNegocio": true,
                "tiempoReal": true,
                "servicioHorarios": "VTI",
                "horaViajeOrigen": "00",
                "horaViajeLlegada": "26",
                "accesibilidadTrenes": true
            }
        """.trimIndent()
    }

    suspend fun fetchPointToPoint(city: String, origin: String, destination: String, date: LocalDate): Result2<Point2PointResponse, String> =
        withContext(Dispatchers.IO) {
            val requestBody = buildRequestBody(city = city, origin = origin, destination = destination, date = date)
            val request = okhttp3.Request.Builder()
                .url("$baseUrl/cer/HorariosServlet")
                .post(requestBody.toRequestBody("application/json".toMediaType()))
                .build()

            // runCatching turns any thrown exception, such as a network failure, a null body or a
            // decoding error, into an Err with its message.
            runCatching {
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val responseBody = requireNotNull(response.body).string()
                        // ignoreUnknownKeys lets reply fields that Point2PointResponse lacks pass
                        // without failing the decode.
                        val point2PointResponse: Point2PointResponse = json.decodeFromString(responseBody)
                        result.Ok(point2PointResponse)
                    } else {
                        // A non-2xx status yields an Err carrying the HTTP reason phrase, and the
                        // body is not read.
                        result.Err("Error: ${response.message}")
                    }
                }
            }.getOrElse { e ->
                result.Err("Error: ${e.message}")
            }

        }


}

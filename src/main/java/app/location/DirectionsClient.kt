/*
 * Fetches directions over HTTP on behalf of DirectionsRepository. getDirections builds a query URL
 * from the origin, destination, waypoints, route preference, language and optional departure time,
 * asks the Authenticator for an ID token, and sends an authorized GET through an OkHttp client
 * that is built once and reused. executeRequest runs that call synchronously on the injected
 * dispatcher (IO by default) and decodes the body into UnivDirectionsResponse. HTTP failures,
 * exceptions and token errors all come back as Err strings. A decoded response whose status is not
 * "OK" also becomes an Err that carries that status.
 */
package app.location

import android.content.Context
import app.directions.DirectionsRepository
import app.directions.model.DirectionsOptions
import app.directions.model.Waypoint
import app.transit.data.Authenticator
import com.torravel.univ.domain.entities.directions.UnivDirectionsResponse
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import java.io.File
import java.net.URLEncoder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import result.Err
import result.Ok
import result.Result2 as Result
import result.getOrNull

/**
 * Implementation of DirectionsRepository using OkHttp for network operations.
 * The endpoint is configured during instance creation.
 */
class DirectionsClient(
    private val context: Context,
    private val baseUrl: String,
    private val authenticator: Authenticator,
    private val debug: Boolean = false,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : DirectionsRepository {

    // Sample directions response; the requests below do not use it
    private val sampleJson = """{"geocoded_waypoints":[{"geocoder_status":"OK","place_id":"EjBQbC4gZGVsIENhc3RpbGxvLCAzMTAwMSBQYW1wbG9uYSwgTmF2YXJyYSwgU3BhaW4iLiosChQKEglTPK9H-ZJQDRHcKba30IeoehIUChIJx2UZo4uSUA0RkC7LMjaQbk4","types":["route"]},{"geocoder_status":"OK","place_id":"ChIJcdX4yH6SUA0RPyPgFhVU5oo","types":["premise"]}],"routes":[{"bounds":{"northeast":{"lat":42.8168024,"lng":-1.642803},"southwest":{"lat":42.80813819999999,"lng":-1.6723001}},"copyrights":"Map data ©2024 Inst. Geogr. Nacional","legs":[{"end_address":"C. de Irunlarrea, 17, 31008 Pamplona, Navarra, España","end_location":{"lat":42.80813819999999,"lng":-1.6723001},"start_address":"Pl. del Castillo, 31001 Pamplona, Navarra, España","start_location":{"lat":42.8167936,"lng":-1.642803},"arrival_time":{"text":"17:20","time_zone":"Europe/Madrid","value":1706631622},"departure_time":{"text":"16:52","time_zone":"Europe/Madrid","value":1706629956},"distance":{"text":"3,6 km","value":3640},"duration":{"text":"28 min","value":1666},"steps":[{"duration":{"text":"6 min","value":384},"end_location":{"lat":42.813045,"lng":-1.6430777},"html_instructions":"Camina hasta Pza. Príncipe de Viana (c/ Sancho el Mayor)","polyline":{"points":"}sidGnz_I?@?@A@?@?Bt@Z\\Hl@TD?B?@?@?@@@??@@BBBBF@DDHBHf@YDAFCHALAHAHAFAZC@?FAJ?F?D?F@B@F?rAKpAKZEPAZEvBQXC?F?F?D@D@F@D"},"start_location":{"lat":42.8167936,"lng":-1.642803},"travel_mode":"WALKING","distance":{"text":"0,5 km","value":455},"steps":[{"duration":{"text":"1 min","value":4},"end_location":{"lat":42.8168024,"lng":-1.6428619},"html_instructions":"Dirígete al <b>oeste</b> por <b>Pl. del Castillo</b>","polyline":{"points":"}sidGnz_I?@?@A@?@?B"},"start_location":{"lat":42.8167936,"lng":-1.642803},"travel_mode":"WALKING","distance":{"text":"5 m","value":5}},{"duration":{"text":"1 min","value":63},"end_location":{"lat":42.8161479,"lng":-1.6431603},"html_instructions":"Gira a la <b>izquierda</b> para continuar por <b>Pl. del Castillo</b>","polyline":{"points":"_tidGzz_It@Z\\Hl@T"},"start_location":{"lat":42.8168024,"lng":-1.6428619},"travel_mode":"WALKING","distance":{"text":"77 m","value":77}},{"duration":{"text":"1 min","value":23},"end_location":{"lat":42.81595,"lng":-1.6433859},"html_instructions":"Continúa por <b>P.º de Pablo Sarasate Pasalekua</b>","polyline":{"points":"}oidGv|_ID?B?@?@?@@@??@@BBBBF@DDHBH"},"start_location":{"lat":42.8161479,"lng":-1.6431603},"travel_mode":"WALKING","distance":{"text":"31 m","value":31}},{"duration":{"text":"5 min","value":279},"end_location":{"lat":42.8130651,"lng":-1.6428744},"html_instructions":"Gira a la <b>izquierda</b> hacia <b>Av. San Ignacio</b>","polyline":{"points":"unidGd~_If@YDAFCHALAHAHAFAZC@?FAJ?F?D?F@B@F?rAKpAKZEPAZEvBQXC"},"start_location":{"lat":42.81595,"lng":-1.6433859},"travel_mode":"WALKING","distance":{"text":"0,3 km","value":325}},{"duration":{"text":"1 min","value":15},"end_location":{"lat":42.813045,"lng":-1.6430777},"html_instructions":"Entra en <b>Pl. Príncipe de Viana</b><div style=\"font-size:0.9em\">El destino está a la derecha.</div>","polyline":{"points":"u|hdG|z_I?F?F?D@D@F@D"},"start_location":{"lat":42.8130651,"lng":-1.6428744},"travel_mode":"WALKING","distance":{"text":"17 m","value":17}}]},{"duration":{"text":"18 min","value":1080},"end_location":{"lat":42.8094708,"lng":-1.6715193},"html_instructions":"Autobus en dirección a Ermitagaña","polyline":{"points":"}|hdGl|_ILE@D@DBB@BBBBBDBB@B@D?TlEPdECBC@CBABADCBADABe@PaA^gBl@IDy@V_Bl@?@C@AB?@ABA@?@ABQf@Yv@o@hBUp@ENIPIR?@EDABKFOJCAA?A?A?C?A?A?A@C@A@C@CBA@CBABABA@?@A@?@AB?@?@AB?B?B?@?B?D@D?B@D@B@D@DB@@B@@B@@@B@B@@@Rb@DJFR?B?@?F?F?JAb@C|@C`AIr@A@?@?@CdC?F?F?D?F@D@DBN@JBHDLFLDHJNPThBdCn@|@YjA}@lDWdAAPCPALAT?P?X@`@B\\Bd@Bh@LpBDn@Dn@@FLbBDp@Fv@HlA@P@H?J?JCh@?JAN?N?H@F@H@FDHA??@?@A??@A??@?@A??@?@?@?@?@?@?@?@?@?@?@@@?@?@@??@@??@@@@??@@?@??@@?@?@?@A@?@??A@??A@??H@B?B@@@BHLJNHLFJV\\@@pA~AvAlBfArAZ`@DHb@j@Z\\PN|@l@JFVT?@?@?B@@?B?@@B?@?@@@?B@@?@@@@@?@@@@@@@@?@@@?@@@?@?@?@?@?@?@A@?@A@?@A?A@A@?@C?A@ANF`@JJBDBbBr@FDHHFHLXAB?B?BAD?B@D?B?BARATAV?Z?@MhBCZALGp@IbACX?PAf@@XBV?B@H?@DTPjAF`@@Hb@rCJr@H^Jp@Hf@DV?bAAB?@A@?@?BA@?B?@?@?@?@?B?@@B?@?@@B?@@@?@@@@@@@?@@@@@@?@@@?@?@@@?@?Px@FXRnAH`@BNHj@@J\\jBHf@TpAC@"},"start_location":{"lat":42.8131089,"lng":-1.6431135},"travel_mode":"TRANSIT","distance":{"text":"2,9 km","value":2941},"transit_details":{"arrival_stop":{"location":{"lat":42.8094708,"lng":-1.6715193},"name":"c/ Ermitagaña nº 28"},"arrival_time":{"text":"17:17","time_zone":"Europe/Madrid","value":1706631420},"departure_stop":{"location":{"lat":42.8131089,"lng":-1.6431135},"name":"Pza. Príncipe de Viana (c/ Sancho el Mayor)"},"departure_time":{"text":"16:59","time_zone":"Europe/Madrid","value":1706630340},"headsign":"Ermitagaña","line":{"agencies":[{"name":"TCC Pamplona","phone":"011 34 948 38 28 37","url":"https://www.infotuc.es/index.php/es//"}],"name":"Ermitagaña – Mendillorri","color":"#77b800","short_name":"L12","text_color":"#000000","vehicle":{"name":"Autobus","type":"BUS","icon":"//maps.gstatic.com/mapfiles/transit/iw2/6/bus2.png"}},"num_stops":7}},{"duration":{"text":"3 min","value":201},"end_location":{"lat":42.80813819999999,"lng":-1.6723001},"html_instructions":"Camina hasta C. de Irunlarrea, 17, 31008 Pamplona, Navarra, España","polyline":{"points":"afhdG|meILp@PfABC?A@A@??A@?@A@?@AB?D?@?@@@?@??@@?BBj@O`A_AZc@R\\EFAFBNHXNj@HX"},"start_location":{"lat":42.80944969999999,"lng":-1.6715093},"travel_mode":"WALKING","distance":{"text":"0,2 km","value":244},"steps":[{"duration":{"text":"1 min","value":40},"end_location":{"lat":42.8092891,"lng":-1.6721207},"html_instructions":"Dirígete al <b>oeste</b> por <b>C. de Ermitagaña</b>","polyline":{"points":"afhdG|meILp@PfA"},"start_location":{"lat":42.80944969999999,"lng":-1.6715093},"travel_mode":"WALKING","distance":{"text":"53 m","value":53}},{"duration":{"text":"2 min","value":98},"end_location":{"lat":42.8083973,"lng":-1.6715145},"html_instructions":"En la rotonda, toma la <b>segunda</b> salida en dirección <b>C. de Irunlarrea</b>","polyline":{"points":"aehdGvqeIBC?A@A@??A@?@A@?@AB?D?@?@@@?@??@@?BBj@O`A_AZc@"},"start_location":{"lat":42.8092891,"lng":-1.6721207},"travel_mode":"WALKING","distance":{"text":"0,1 km","value":116}},{"duration":{"text":"1 min","value":14},"end_location":{"lat":42.8083009,"lng":-1.6716597},"html_instructions":"Gira a la <b>derecha</b> hacia <b>Calle de Irunlarrea</b>","polyline":{"points":"o_hdG|meIR\\"},"start_location":{"lat":42.8083973,"lng":-1.6715145},"travel_mode":"WALKING","distance":{"text":"16 m","value":16}},{"duration":{"text":"1 min","value":13},"end_location":{"lat":42.8083175,"lng":-1.6718217},"html_instructions":"Gira a la <b>derecha</b> hacia <b>Calle de Irunlarrea</b>","polyline":{"points":"{~gdGzneIEFAFBN"},"start_location":{"lat":42.8083009,"lng":-1.6716597},"travel_mode":"WALKING","distance":{"text":"15 m","value":15}},{"duration":{"text":"1 min","value":36},"end_location":{"lat":42.80813819999999,"lng":-1.6723001},"html_instructions":"Continúa por <b>Calle de Irunlarrea</b><div style=\"font-size:0.9em\">El destino está a la derecha.</div>","polyline":{"points":"__hdGzoeIHXNj@HX"},"start_location":{"lat":42.8083175,"lng":-1.6718217},"travel_mode":"WALKING","distance":{"text":"44 m","value":44}}]}]}],"overview_polyline":{"points":"}sidGnz_IAF?Bt@ZjA^L?DFNZBHf@YLEj@Gl@G`@@J@dDW`E_@XC?F?LBL@DMDLE@DDHNNFBD?TlEPdECBGDIRABe@PiDlAcDlA]z@eBbFYl@MJSHI?IBKHMVAZDRHPJFDBXn@F`@EtBC`AIr@ABCvCBXNr@j@|@xCbEwAxFYvAE^Af@@z@JlBZxEd@zGBr@EtADb@BJABCD?PFLJBDCBABR`@n@rBjC~C`E`@j@~@hAnA|@b@\\?B@JFRLJL@JIDGbAZjBx@PRJ\\?F?REdA?\\QdCW|CAx@Dp@Fd@jBxLDV?bAABAHARFRLJF@v@dEl@rD^xBC@BA^xBBEDCDCJ?DBDBj@O`A_AZc@R\\GNf@nB"},"summary":"","warnings":["Las rutas a pie están en versión beta. Ten cuidado. –  En esta ruta puede que no haya aceras o pasos para peatones."],"waypoint_order":[]}],"status":"OK"}"""

    // JSON parser for directions response
    private val json by lazy { 
        // ignoreUnknownKeys lets the decoder skip response fields that UnivDirectionsResponse does
        // not declare, so extra fields from the server do not fail the whole decode.
        Json { ignoreUnknownKeys = true }
     }

    // HTTP client
    private val httpClient by lazy { createHttpClient() }

    /**
     * URLEncoder performs form encoding, which writes spaces as "+"; swapping "+" for "%20" gives
     * query-safe percent-encoding, so "New York" becomes "New%20York". A literal plus in the input
     * is already "%2B" before the replace, so it is unaffected.
     */
    private fun encodeQueryValue(value: String): String =
        URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    /**
     * Called once through the lazy httpClient, so every request from this instance shares one
     * connection pool and one disk cache; the context is needed here for its cache directory.
     */
    private fun createHttpClient(): OkHttpClient {
        // Application-level interceptor: logs request and response headers once per call as the
        // caller sees them, only when debug is true; otherwise its level is NONE and it logs
        // nothing.
        val logging = HttpLoggingInterceptor().apply {
            level = if (debug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
        }
        // Network-level interceptor: sees each request that actually goes to the network,
        // including redirects and headers OkHttp adds itself, and does not run for responses
        // served from the cache.
        val logging1 = HttpLoggingInterceptor().apply {
            level = if (debug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
        }
        // The response cache lives in "quaviRaCache" under the app cache directory and is
        // capped at 1,048,576 bytes (1024 × 1024, 1 MiB).
        return OkHttpClient.Builder()
            .cache( Cache(File(context.cacheDir, "quaviRaCache"), 1_048_576) )
            .addInterceptor(logging)
            .addNetworkInterceptor(logging1)
            .build()
    }

    /**
     * Fetches directions from the configured endpoint with the specified parameters.
     * 
     * @param origin Starting location (latitude, longitude)
     * @param destination Ending location (latitude, longitude)
     * @param waypoints Waypoints sent as the tm parameter, joined by "|"
     * @param routeOptions Options whose route preference is sent as the rp parameter
     * @param language Language for the directions
     * @param departureTime Optional departure time, sent as the dt parameter when set
     * @return Result containing the directions response or error
     */
    override suspend fun getDirections(
        origin: GeoPoint,
        destination: GeoPoint,
        waypoints: List<Waypoint>,
        routeOptions: DirectionsOptions,
        language: String,
        departureTime: Long?,
    ): Result<UnivDirectionsResponse, String> = withContext(dispatcher) {
        // Build the request URL with parameters as specified
        val urlBuilder = StringBuilder(baseUrl)
        
        // Add origin parameter (o)
        urlBuilder.append("?o=${(origin.lat)},${(origin.lng)}")
        
        // Add destination parameter (d)
        urlBuilder.append("&d=${(destination.lat)},${(destination.lng)}")
        
        // Add waypoints if available (tm)
        if (waypoints.isNotEmpty()) {
            urlBuilder.append("&tm=")
            // Each name is percent-encoded and the names are joined by "|", so waypoints named A
            // and B give "&tm=A|B". An empty list leaves tm out entirely.
            urlBuilder.append(waypoints.joinToString("|") { encodeQueryValue(it.name) })
        }
        
        // Add route preference (rp)
        urlBuilder.append("&rp=${routeOptions.routePreference}")
        
        // Add language (l)
        urlBuilder.append("&l=${encodeQueryValue(language)}")
        
        // A null departureTime leaves dt out; otherwise the Long is appended as plain decimal
        // digits with no encoding.
        if (departureTime != null) {
            urlBuilder.append("&dt=${departureTime}")
        }
        
        // With baseUrl B, origin (1.5, 2.5), destination (3.0, 4.0), no waypoints, a route
        // preference that prints as X, language "en" and no departure time, this gives
        // "B?o=1.5,2.5&d=3.0,4.0&rp=X&l=en". Because "?" is always appended, baseUrl must not
        // already contain a query string.
        val url = urlBuilder.toString()
        
        // A token is fetched for every request, inside the dispatcher context and before any
        // network call. If fetching fails, no HTTP request is made.
        val token = authenticator.fetchIdToken()
        // The Err branch leaves getDirections, so request is always a built Request past this
        // point.
        val request = when (token) {
            is Ok -> {
                // The token value is sent as a standard Bearer Authorization header on a plain
                // GET.
                Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer ${token.value}")
                    .get()
                    .build()
            }
            is Err -> {
                // The authenticator's error is passed through unchanged as the Err payload, in the
                // same String channel as transport and status errors.
                return@withContext Err(token.error)
            }
        }

        // Execute the request and parse the response
        val result = executeRequest(
            client = httpClient,
            request = request,
        )

        // Check for API-specific errors
        val apiResponse = result.getOrNull()
        // Only a successfully decoded response is checked here. Any status other than the exact
        // string "OK" is treated as failure, even though the HTTP call itself succeeded.
        if (apiResponse != null && apiResponse.status != "OK") {
            // The status string itself becomes the error. Callers cannot tell it apart from a
            // transport message by type, only by its text.
            return@withContext Err(apiResponse.status)
        }

        // Reached with either an Ok whose status is "OK" or the unchanged Err produced by
        // executeRequest.
        return@withContext result
    }

    /**
     * Executes the actual network request.
     */
    private fun executeRequest(
        client: OkHttpClient,
        request: Request
    ): Result<UnivDirectionsResponse, String> {
        // The call uses the blocking execute(). getDirections runs this inside
        // withContext(dispatcher), so the suspending caller's thread is not blocked.
        return try {
            // use closes the response and its body on every path, including when decoding throws
            // partway through the stream.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // A successful response with no body throws here, and the catch below turns
                    // that into Err("Planner error -> Required value was null.").
                    val body = response.body?.let {
                        // decodeFromStream reads the body stream directly, without first loading
                        // it into a String. Malformed or mismatched JSON throws a serialization
                        // exception, which also ends up in the catch.
                        json.decodeFromStream<UnivDirectionsResponse>(it.byteStream())
                    } ?: throw IllegalArgumentException("Required value was null.")
                    // An HTTP success only yields Ok after the body has decoded fully; the API
                    // status is checked afterwards by getDirections.
                    Ok(body)
                } else {
                    // Any code outside 200–299 produces an error such as "Unexpected code 404",
                    // and the body is not read. Whether a cached response is returned instead is
                    // left to OkHttp's cache rules.
                    Err("Unexpected code ${response.code}")
                }
            }
        } catch (e: Throwable) {
            // Every Throwable from the call, the network I/O or decoding becomes an Err. If
            // localizedMessage is null, the string template renders it as "null", giving "Planner
            // error -> null".
            Err("Planner error -> ${e.localizedMessage}")
        }
    }
}

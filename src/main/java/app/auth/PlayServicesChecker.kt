/*
 * Reports whether Google Play Services is usable by mapping the code from checkAvailability to an
 * Ok or Err result.
 */
package app.auth

import android.content.Context
import app.transit.data.PlayServicesAvailability
import app.transit.data.PlayServicesAvailability.Status
import com.google.android.gms.common.ConnectionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import playservices.ApiAvailability
import result.Err
import result.Ok
import result.Result2

/**
 * Google Play Services availability checker
 */
class PlayServicesChecker(
    val context: Context,
) : PlayServicesAvailability {
    /**
     * Runs on the IO dispatcher and returns Ok(Available) only when the code equals
     * ConnectionResult.SUCCESS.
     */
    override suspend fun checkPlayServices(): Result2<Status.Available, Status.Unavailable> =
        withContext(Dispatchers.IO) {
            val apiAvailability: ApiAvailability = ApiAvailability.getInstance()
            val resultCode: Int = apiAvailability.checkAvailability(context)

            if (resultCode != ConnectionResult.SUCCESS) {
                // A failing code that isResolvable accepts becomes Recoverable, and any other
                // failing code becomes Unrecoverable.
                if (apiAvailability.isResolvable(resultCode)) {
                    Err(Status.Unavailable.Recoverable)
                } else {
                    Err(Status.Unavailable.Unrecoverable)
                }
            } else {
                Ok(Status.Available)
            }
        }
}

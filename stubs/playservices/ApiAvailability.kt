// Stand-in for the device's Google Play services availability check. This machine (and Robolectric)
// has no Play services, so the stand-in reports the services present, as on a phone that has them.
package playservices

import android.content.Context
import com.google.android.gms.common.ConnectionResult

class ApiAvailability private constructor() {

    fun checkAvailability(context: Context): Int = ConnectionResult.SUCCESS

    fun isResolvable(resultCode: Int): Boolean =
        resultCode == ConnectionResult.SERVICE_MISSING ||
            resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
            resultCode == ConnectionResult.SERVICE_DISABLED

    companion object {
        private val instance = ApiAvailability()

        fun getInstance(): ApiAvailability = instance
    }
}

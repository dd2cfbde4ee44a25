package app.transit.data

import result.Result2

/**
 * Whether Google Play Services can be used on this device.
 */
interface PlayServicesAvailability {

    sealed class Status {
        object Available : Status()

        sealed class Unavailable : Status() {
            /** The user can install or update Play Services. */
            object Recoverable : Unavailable()

            /** Play Services cannot be made available on this device. */
            object Unrecoverable : Unavailable()
        }
    }

    suspend fun checkPlayServices(): Result2<Status.Available, Status.Unavailable>
}

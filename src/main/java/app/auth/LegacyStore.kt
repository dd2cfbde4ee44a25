package app.auth

import android.content.Context
import app.transit.data.LegacyStoreContract

/**
 * Legacy storage shim
 */
@Deprecated("")
class LegacyStore(
    private val context: Context,
) : LegacyStoreContract

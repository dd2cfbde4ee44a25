/*
 * Implements RatingPreferencesContract over a private SharedPreferences file named
 * ASK_RATING_PREFS_FILE.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences
import app.transit.data.RatingPreferencesContract

/**
 * Rating prefs storage — ASK_RATING_PREFS_FILE
 */
@Deprecated("")
class RatingPreferences(
    context: Context,
) : RatingPreferencesContract {
    /**
     * Lazy, so the context is asked for the file only on first access.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("ASK_RATING_PREFS_FILE", Context.MODE_PRIVATE)
    }

    companion object
}

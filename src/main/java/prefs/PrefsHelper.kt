package prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object PrefsHelper {
    /** The app's default shared preferences, where the consent form stores its IAB TCF values. */
    fun getDefaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}

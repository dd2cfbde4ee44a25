/*
 * Stores the last ad display time and an apertures counter in the private ADS_PREFS shared
 * preferences file. Both values read as 0 until they are first written.
 */
package com.alrofen.ads.lib.dependencies

import android.content.Context
import providers.AdsLocalDataStorageProvider

class AdsPreferencesStorage(context: Context) : AdsLocalDataStorageProvider {
    companion object {
        private const val LAST_TIME_SHOWN_MILLIS_KEY = "LAST_TIME_SHOWN_MILLIS_KEY"
        private const val APERTURES_COUNTER_KEY = "APERTURES_COUNTER_KEY"
    }

    private val preferences =
        context.getSharedPreferences("ADS_PREFS", Context.MODE_PRIVATE)

    /**
     * apply updates memory at once and writes to disk in the background, so a get that follows
     * right away sees the new value.
     */
    override fun setLastTimeShownMillis(epochMillis: Long) {
        preferences
            .edit()
            .putLong(LAST_TIME_SHOWN_MILLIS_KEY, epochMillis)
            .apply()
    }

    override fun getLastTimeShownMillis(): Long {
        return preferences.getLong(LAST_TIME_SHOWN_MILLIS_KEY, 0)
    }

    override fun getAperturesCounter(): Long {
        return preferences.getLong(APERTURES_COUNTER_KEY, 0)
    }

    /**
     * Reads the current value and then writes that value plus one. On a fresh install the first
     * call stores 1.
     */
    override fun incrementAperturesCounter() {
        preferences
            .edit()
            .putLong(APERTURES_COUNTER_KEY, getAperturesCounter() + 1)
            .apply()
    }
}

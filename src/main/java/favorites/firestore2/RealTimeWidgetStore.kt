/*
 * Persists Lorlazo real-time widgets as one Gson-serialized JSON list in private
 * SharedPreferences. Every call reloads the whole list from preferences, and every change rewrites
 * it in full, so nothing is cached in memory between calls.
 */
package favorites.firestore2

import android.content.Context
import android.content.SharedPreferences
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoRealTimeWidget
import com.google.gson.reflect.TypeToken
import transit.realtime.RealTimeWidgetStore as RealTimeWidgetRepository

class RealTimeWidgetStore(context: Context) : RealTimeWidgetRepository {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = com.google.gson.Gson()
    private val listType = object : TypeToken<List<LorlazoRealTimeWidget>>() {}.type

    /**
     * A missing key yields an empty list, as does stored JSON that Gson parses to null.
     */
    private fun loadWidgets(): List<LorlazoRealTimeWidget> =
        prefs.getString(KEY_WIDGETS, null)
            ?.let { gson.fromJson<List<LorlazoRealTimeWidget>?>(it, listType) }
            ?: emptyList()

    private fun saveWidgets(list: List<LorlazoRealTimeWidget>) {
        val json = gson.toJson(list, listType)
        prefs.edit().putString(KEY_WIDGETS, json).apply()
    }

    override fun getWidgets(): List<LorlazoRealTimeWidget> = loadWidgets()

    override fun saveWidget(lorlazoRealTimeWidget: LorlazoRealTimeWidget) {
        val list = loadWidgets().toMutableList()
        // Duplicates are found with equals, so an identical widget already stored leaves
        // preferences untouched.
        if (!list.contains(lorlazoRealTimeWidget)) {
            list.add(lorlazoRealTimeWidget)
            saveWidgets(list)
        }
    }

    override fun remove(appWidgetId: Int) {
        // Drops every entry with this id and rewrites the list even when none matched.
        val list = loadWidgets().filterNot { it.appWidgetId == appWidgetId }
        saveWidgets(list)
    }

    companion object {
        private const val PREFS_NAME = "LORLAZO_REAL_TIME_WIDGET_PREFS"
        private const val KEY_WIDGETS = "LORLAZO_REAL_TIME_WIDGETS"
    }
}

/*
 * Keeps the widget-to-stop list as one JSON string under a single preferences key. Every change
 * reads the whole list through getAll, edits it in memory and writes it all back through saveAll.
 * A missing key reads as an empty list.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import com.alrofen.transit.telsaren.domain.entities.TelsaRenWidget
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The stop each TelsaRen home-screen widget shows, by appWidgetId, kept in SharedPreferences as
 * one JSON list.
 */
class InterBusRepositoryImpl(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType = object : TypeToken<List<TelsaRenWidget>>() {}.type

    /**
     * No stored string, or JSON that Gson parses to null, gives an empty list instead of null.
     */
    fun getAll(): List<TelsaRenWidget> =
        prefs.getString(KEY_WIDGETS, null)?.let { gson.fromJson<List<TelsaRenWidget>?>(it, listType) } ?: emptyList()

    private fun saveAll(list: List<TelsaRenWidget>) {
        // apply writes to disk in the background, but later reads through the same preferences
        // object see the new string at once.
        prefs.edit().putString(KEY_WIDGETS, gson.toJson(list, listType)).apply()
    }

    /** A widget set up again replaces its earlier stop. */
    fun saveWidget(widget: TelsaRenWidget) =
        saveAll(getAll().filterNot { it.appWidgetId == widget.appWidgetId } + widget)

    /**
     * Returns null when no entry has this widget id.
     */
    fun getDefault(appWidgetId: Int): TelsaRenWidget? = getAll().firstOrNull { it.appWidgetId == appWidgetId }

    /**
     * Drops the widget's entry; an unknown id rewrites the same list unchanged.
     */
    fun deleteUiLinesDefaults(appWidgetId: Int) = saveAll(getAll().filterNot { it.appWidgetId == appWidgetId })

    fun deleteAll() {
        // Removes the key itself, so getAll then falls back to an empty list.
        prefs.edit().remove(KEY_WIDGETS).apply()
    }

    companion object {
        private const val PREFS_NAME = "TELSAREN_WIDGET_PREFS"
        private const val KEY_WIDGETS = "TELSAREN_WIDGETS"
    }
}

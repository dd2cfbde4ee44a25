/*
 * Reads each widget's stop from one preferences string per widget id and parses it when asked.
 * This class only reads and removes entries; nothing in it writes them.
 */
package univ.widget

import android.content.Context
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import providers.UserWidgetsProvider
import providers.UserWidgetsProvider.UserWidget

/**
 * Widgets' stops in the app's preferences: under the widget id, "stopId|agencyId|type".
 */
class UserWidgetsStore(context: Context) : UserWidgetsProvider {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun getUserWidget(appWidgetId: Int): UserWidget? {
        // For "a|b|3", parts[0] is the stop id "a", parts[1] the agency "b" and parts[2] the route
        // type number 3.
        val parts = prefs.getString(appWidgetId.toString(), null)?.split('|') ?: return null
        // A missing or non-numeric third part gives null instead of a half-built widget; any parts
        // after the third are ignored.
        val type = parts.getOrNull(2)?.toIntOrNull() ?: return null
        return UserWidget(UnivAgencyAndId(parts[0]), UnivAgencyAndType(parts[1], type))
    }

    override fun removeUserWidget(appWidgetId: Int) {
        // Removing an id that has no entry leaves the preferences unchanged.
        prefs.edit().remove(appWidgetId.toString()).apply()
    }

    companion object {
        const val PREFS_NAME = "UNIV_WIDGETS"
    }
}

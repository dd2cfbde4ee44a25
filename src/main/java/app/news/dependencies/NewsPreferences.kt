/*
 * Persists two boolean flags, one for the badge and one for notifications, in private
 * SharedPreferences. Each setter writes one flag through a single shared editor and commits with
 * apply(). Each getter reads one flag back and treats a flag that was never written as true.
 */
package app.news.dependencies

import android.content.Context
import news.NewsItem as NewsSettings

class NewsPreferences(context: Context) : NewsSettings {

    private val preferences = context.getSharedPreferences(
        "NEWS_PREFERENCES",
        Context.MODE_PRIVATE
    )

    private val editor = preferences.edit()

    override fun open() {
        editor.putBoolean("NEWS_BADGE_ENABLED", false).apply()
    }

    override fun close() {
        editor.putBoolean("NEWS_NOTIFICATION_ENABLED", false).apply()
    }

    override fun refresh() {
        editor.putBoolean("NEWS_BADGE_ENABLED", true).apply()
    }

    override fun isSaved(): Boolean {
        // Defaults to true, so isSaved reports true until open() first writes false.
        return preferences.getBoolean("NEWS_BADGE_ENABLED", true)
    }

    override fun save() {
        editor.putBoolean("NEWS_NOTIFICATION_ENABLED", true).apply()
    }

    override fun isExpanded(): Boolean {
        return preferences.getBoolean("NEWS_NOTIFICATION_ENABLED", true)
    }

    companion object
}

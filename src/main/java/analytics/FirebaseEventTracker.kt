/*
 * Sends app events to Firebase Analytics through EventLogger and does nothing when
 * analyticsEnabled is false. Event names are cut to 40 characters and the item_id value to 100.
 */
package analytics

import android.content.Context
import android.os.Bundle
import app.analytics.EventLogger
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

class FirebaseEventTracker(
  context: Context,
  private val analyticsEnabled: Boolean = true
) : EventLogger {

  /**
   * This is fetched on first use, so a disabled tracker never reads Firebase.analytics.
   */
  private val firebaseAnalytics: FirebaseAnalytics by lazy {
    Firebase.analytics
  }

  private fun truncate(raw: String, length: Int): String {
    // For example, a 45-character name with length 40 keeps only its first 40 characters.
    return if (raw.length > length) raw.substring(0, length) else raw
  }

  override fun logEventParam(eventName: String, eventParam: String) {
    if (analyticsEnabled) {
      val eventParametes = Bundle()
      eventParametes.putString("item_id", truncate(eventParam, 100))
      firebaseAnalytics.logEvent(truncate(eventName, 40), eventParametes)
    }
  }

  override fun log(eventName: String) {
    if (analyticsEnabled) {
      firebaseAnalytics.logEvent(truncate(eventName, 40), null)
    }
  }
}

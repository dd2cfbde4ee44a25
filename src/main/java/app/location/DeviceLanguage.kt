/*
 * Reports the default locale's language code as the language for directions.
 */
package app.location

import java.util.Locale
import app.directions.LanguageProvider

class DeviceLanguage: LanguageProvider {
    override fun getLanguageCode() = Locale.getDefault().language
}

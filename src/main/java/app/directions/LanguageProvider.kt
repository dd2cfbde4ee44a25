package app.directions

/**
 * Language the directions are asked in.
 */
interface LanguageProvider {

    /** ISO language code, e.g. "es". */
    fun getLanguageCode(): String
}

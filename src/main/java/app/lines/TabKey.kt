package app.lines

/**
 * Identificador de cada pestaña, con su etiqueta.
 */
sealed class TabKey(private val tag: String) {
    /**
     * Pestaña de favoritos en tiempo real.
     */
    object RealTimeFavoritesTab : TabKey("REAL_TIME_FAVORITES_TAB")
}

package favorites.firestore

/** Maps a line id to an integer value. */
interface LineIndexLookup {
    /**
     * No rule for unknown or empty ids is set here. Each implementation decides.
     */
    fun indexOfLine(lineId: String): Int
}

package favorites.firestore

import android.content.Context
import android.widget.TextView

/** Binds the given line ids and their human-readable ids into a [TextView]. */
interface LineLabelBinder {
    /**
     * Nothing here requires both lists to have the same size or order.
     */
    fun bindLineLabels(
        context: Context,
        lineIds: List<String>,
        humanLineIds: List<String>?,
        textView: TextView,
    )
}

/*
 * Converts Compose text-to-speech annotations into Android TtsSpan objects; only the verbatim kind
 * is handled, and it is passed through the platform builder.
 */
package dorvitec

import androidx.compose.ui.text.TtsAnnotation
import androidx.compose.ui.text.VerbatimTtsAnnotation
import android.text.style.TtsSpan

fun TtsAnnotation.toTtsSpan(): TtsSpan =
    when (this) {
        is VerbatimTtsAnnotation -> toVerbatimTtsSpan()
    }

fun VerbatimTtsAnnotation.toVerbatimTtsSpan(): TtsSpan = TtsSpan.VerbatimBuilder(verbatim).build()

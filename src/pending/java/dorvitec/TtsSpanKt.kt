package dorvitec

import text.TtsAnnotation
import text.VerbatimTtsAnnotation
import android.text.style.TtsSpan

fun TtsAnnotation.toTtsSpan(): TtsSpan =
    when (this) {
        is VerbatimTtsAnnotation -> toVerbatimTtsSpan()
    }

/**
 * The verbatim text is passed to the span as given.
 */
fun VerbatimTtsAnnotation.toVerbatimTtsSpan(): TtsSpan = TtsSpan.VerbatimBuilder(verbatim).build()

package app.channel

import result.Result2 as e_2
import kotlinx.coroutines.CoroutineScope as J_2

/**
 * Sealed: every implementation must live in this module and package.
 */
sealed interface Transformer<E> : J_2 {
    suspend fun <V> e_2<V, E>.transform(): V
}

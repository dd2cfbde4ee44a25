/*
 * A sealed coroutine scope whose suspending transform unwraps a Result2 into its value.
 */
package app.channel

import result.Result2
import kotlinx.coroutines.CoroutineScope

sealed interface Transformer<E> : CoroutineScope {
    suspend fun <V> Result2<V, E>.transform(): V
}

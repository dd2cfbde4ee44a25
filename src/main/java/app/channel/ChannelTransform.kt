package app.channel

import result.Err as b_2
import result.Ok as d_2
import result.Result2 as e_2
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext

@PublishedApi
internal class ChannelTransform<E>(
    override val coroutineContext: CoroutineContext
) : Transformer<E> {
    lateinit var internalError: b_2<E>
    private val mutex: Mutex = Mutex()

    /**
     * A d_2 returns its value, while a b_2 always ends in ClosedSignal.
     */
    override suspend fun <V> e_2<V, E>.transform(): V = when(this) {
        is d_2 -> this.value
        is b_2 -> {
            // acquire the mutex
            mutex.lock(null)
            try {
                // Only the first b_2 is stored and cancels the scope; later ones just throw.
                when(::internalError.isInitialized) {
                    false -> run {
                        internalError = this
                        // cancel this scope with the closed signal
                        this@ChannelTransform.cancel(ClosedSignal)
                        throw ClosedSignal
                    }
                    else -> throw ClosedSignal
                }
            } finally {
                // release the mutex
                mutex.unlock(null)
            }
        }
    }

    /** The same as the extension form, for callers that pass the result in. */
    @JvmName("transformResult")
    suspend fun <V> transform(result: e_2<V, E>): V = result.transform()

    /** The first error met, as the result of the whole block. */
    val result: b_2<E> get() = internalError
}

package app.channel

import result.Err
import result.Ok
import result.Result2
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.CoroutineContext

@PublishedApi
internal class ChannelTransform<E>(
    override val coroutineContext: CoroutineContext
) : Transformer<E> {
    lateinit var internalError: Err<E>
    private val mutex: Mutex = Mutex()

    /**
     * An Ok returns its value, while an Err always ends in ClosedSignal.
     */
    override suspend fun <V> Result2<V, E>.transform(): V = when(this) {
        is Ok -> this.value
        is Err -> {
            // acquire the mutex
            mutex.lock(null)
            try {
                // Only the first Err is stored and cancels the scope; later ones just throw.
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
    suspend fun <V> transform(result: Result2<V, E>): V = result.transform()

    /** The first error met, as the result of the whole block. */
    val result: Err<E> get() = internalError
}

package app.channel

import L4.b_2
import L4.d_2
import L4.e_2
import fc.K_2
import pc.a_2
import pc.c_2
import kotlin.coroutines.CoroutineContext

@PublishedApi
internal class ChannelTransform<E>(
    override val coroutineContext: CoroutineContext
) : Transformer<E> {
    lateinit var internalError: b_2<E>
    private val mutex: a_2 = c_2.b(false, 1, null)

    /**
     * A d_2 returns its a() result, while a b_2 always ends in ClosedSignal.
     */
    override suspend fun <V> e_2<V, E>.transform(): V = when(this) {
        is d_2 -> this.a()
        is b_2 -> {
            // acquire the mutex
            mutex.d(null)
            try {
                // Only the first b_2 is stored and triggers K_2.c; later ones just throw.
                when(::internalError.isInitialized) {
                    false -> run {
                        internalError = this
                        // cancel this scope with the closed signal
                        K_2.c(this@ChannelTransform, ClosedSignal)
                        throw ClosedSignal
                    }
                    else -> throw ClosedSignal
                }
            } finally {
                // release the mutex
                mutex.e(null)
            }
        }
    }
}

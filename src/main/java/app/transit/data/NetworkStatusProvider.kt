package app.transit.data

import io.reactivex.SingleTransformer

/**
 * Gives the transformer that Rx chains compose in to run their work off the main thread and
 * deliver on it.
 */
interface NetworkStatusProvider {
    fun <T : Any> provideTransformer(): SingleTransformer<T, T>
}

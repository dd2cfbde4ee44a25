/*
 * Supplies the io-to-main-thread transformer wherever a NetworkStatusProvider is expected.
 */
package scheduling

import app.transit.data.NetworkStatusProvider
import io.reactivex.SingleTransformer

class TransformerProvider : NetworkStatusProvider {
    override fun <T : Any> provideTransformer(): SingleTransformer<T, T> = ObserveOnMainTransformer()
}

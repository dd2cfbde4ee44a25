package scheduling

import app.transit.data.NetworkStatusProvider
import io.reactivex.SingleTransformer as B_2

class TransformerProvider : NetworkStatusProvider {
    /**
     * Every call returns a new transformer instance.
     */
    override fun <T : Any> provideTransformer(): B_2<T, T> = ObserveOnMainTransformer()
}

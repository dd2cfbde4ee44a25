package scheduling

import io.reactivex.SingleSource as A_2
import io.reactivex.SingleTransformer as B_2
import io.reactivex.Single as w_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ObserveOnMainTransformer<T> : B_2<T, T> {
    /**
     * Element type is unchanged. A is applied to upstream before t.
     */
    override fun apply(upstream: w_2<T>): A_2<T> =
        upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

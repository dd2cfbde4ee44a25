/*
 * Makes a Single subscribe on the io scheduler and deliver its result on the Android main thread,
 * for use with compose.
 */
package scheduling

import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ObserveOnMainTransformer<T> : SingleTransformer<T, T> {
    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

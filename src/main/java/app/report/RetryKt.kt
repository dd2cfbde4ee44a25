/*
 * Turns a stream of errors into delay signals, in the shape RxJava's retryWhen expects: each error
 * either emits a timer or ends the stream by being rethrown.
 */
package app.report

import logging.Logger
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import retrofit2.HttpException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.math.pow

fun Flowable<Throwable>.retryWithBackoff(retries: Int): Flowable<Long> {
    // The nth error is paired with n, and unknown hosts and HTTP 504 are rethrown at once; with
    // retries = 3, errors 1 to 3 wait 2, 4 and 8 seconds, while a fourth gets count 4 and is
    // rethrown.
    val retryCounts = zipWith(
        Flowable.range(1, retries + 1),
        BiFunction { error: Throwable, retryCount: Int ->
            if (error is UnknownHostException
                || (error is HttpException && error.code() == 504)
                || retryCount > retries
            ) {
                Logger.d("OkHttp", "Retry error", error)
                throw error
            }
            retryCount
        })
    // Waits 2^retryCount seconds before each retry
    return retryCounts.flatMap { retryCount: Int ->
        Flowable.timer(2.0.pow(retryCount.toDouble()).toLong(), TimeUnit.SECONDS)
    }
}

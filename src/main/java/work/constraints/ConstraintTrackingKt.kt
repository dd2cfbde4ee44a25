/*
 * Completes a worker result future with success or failure, and defines this worker's log tag.
 */
package work.constraints

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.Logger as WorkLogger

val TAG: String = WorkLogger.tagWithPrefix("ConstraintTrkngWrkr")

fun _isSucceeded(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.hasSuccess()
}

fun _isFailed(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.hasFailure()
}

/**
 * set returns true only when this call completes the future; an already completed future gives
 * false.
 */
private fun SettableFuture<ListenableWorker.Result>.hasSuccess(): Boolean {
    return set(ListenableWorker.Result.success())
}

private fun SettableFuture<ListenableWorker.Result>.hasFailure(): Boolean {
    return set(ListenableWorker.Result.failure())
}

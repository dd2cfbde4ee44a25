/*
 * Decides whether an in-app review is due and, when run, launches a rating screen and suspends
 * until told it finished. At construction it compares the stored last-rating instant with the
 * clock and, if seven or more days have passed, fetches a ReviewInfo asynchronously. run() returns
 * at once without one; otherwise it installs completionListener, launches RatingActivity and
 * resumes when that listener fires, which stores the new instant and clears both fields.
 */
package rating

import app.analytics.Analytics
import android.content.Context
import com.torravel.rating.lib.ui.RatingActivity
import com.google.android.gms.tasks.Task
import logging.Logger
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.time.Duration
import java.time.Instant
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timing.Clock
import timing.SuspendTask

class RatingManager(
    private val context: Context,
    private val timeProvider: Clock,
) : SuspendTask {
    companion object {
        private const val CHECK_INTERVAL_DAYS = 7L
        private const val PREFERENCES_FILE_NAME = "RATING_PREFS_FILE"
        private const val LAST_RATING_INSTANT = "LAST_RATING_INSTANT"
    }

    /**
     * The last-rating instant is stored as the Instant.toString text and read back with
     * Instant.parse.
     */
    private val preferences by lazy { context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE) }
    val reviewManager: ReviewManager by lazy { ReviewManagerFactory.create(context) }
    var reviewInfo: ReviewInfo? = null
    var completionListener: CompletionListener? = null

    init {
        if (isRatingDue()) reviewManager.requestReviewFlow().addOnCompleteListener(::onReviewFlowComplete)
    }

    private fun onReviewFlowComplete(task: Task<ReviewInfo>) = when {
        task.isSuccessful -> {
            reviewInfo = task.result
            Logger.log("ReviewInfo ready")
        }
        else -> Logger.logError("Rating error: ${task.exception?.localizedMessage}")
    }

    /**
     * With no stored value the current time is saved and returned, so a fresh install first
     * becomes due seven days later rather than at once.
     */
    private fun getLastRatingInstant() = (preferences.getString(LAST_RATING_INSTANT, null)
        ?.let(Instant::parse) ?: timeProvider.now().also(::storeLastRatingInstant))

    private fun isRatingDue(): Boolean = getLastRatingInstant().let {
        // toDays truncates, so six days and 23 hours gives 6 and is not yet due.
        Duration.between(it, timeProvider.now()).toDays() >= CHECK_INTERVAL_DAYS
    }

    private fun storeLastRatingInstant(instant: Instant) {
        preferences.edit().putString(LAST_RATING_INSTANT, instant.toString()).apply()
    }

    override suspend fun run() = suspendCoroutine<Unit> { continuation ->
        Logger.log("requestRating")
        Analytics.log("RatingRequested")
        // reviewInfo is only requested in init, so after one completed rating later calls resume
        // immediately until a new instance is created.
        when (reviewInfo) {
            null -> {
                Logger.log("review info is null")
                Analytics.log("RatingReviewInfoNull")
                continuation.resume(Unit)
            }
            else -> {
                completionListener = CompletionListener {
                    Logger.log("onRatingCompleted")
                    Analytics.log("RatingCompleted")
                    storeLastRatingInstant(timeProvider.now())
                    completionListener = null
                    reviewInfo = null
                    continuation.resume(Unit)
                }
                RatingActivity.launch(context)
            }
        }
    }

    fun interface CompletionListener {
        fun onRatingCompleted()
    }
}

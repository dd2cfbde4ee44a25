package app.bus.presenter

import app.logging.Logger2

object AddFavoriteErrorHandler {
	/**
	 * Only logs; the user is not told that adding failed.
	 */
	fun logError(throwable: Throwable?) {
		Logger2.Logger.e("Failed to add busStopFavorite", throwable)
	}
}

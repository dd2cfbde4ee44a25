package app.bus.presenter

import logging.Logger as Logger2

object AddFavoriteErrorHandler {
	/**
	 * Only logs; the user is not told that adding failed.
	 */
	fun logError(throwable: Throwable?) {
		Logger2.e("Failed to add busStopFavorite", throwable)
	}
}

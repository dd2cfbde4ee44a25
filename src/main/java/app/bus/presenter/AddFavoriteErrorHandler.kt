/*
 * Logs failures from adding a stop favorite, with the throwable attached.
 */
package app.bus.presenter

import logging.Logger

object AddFavoriteErrorHandler {
	fun logError(throwable: Throwable?) {
		Logger.e("Failed to add busStopFavorite", throwable)
	}
}

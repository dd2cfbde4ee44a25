/*
 * Logs failures from removing a stop favorite, with the throwable attached.
 */
package app.bus.presenter

import logging.Logger

object RemoveFavoriteErrorHandler {
	fun logError(throwable: Throwable?) {
		Logger.e("error onRemoveFavoriteConfirmed", throwable)
	}
}

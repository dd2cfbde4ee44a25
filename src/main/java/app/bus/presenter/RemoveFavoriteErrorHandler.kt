package app.bus.presenter

import logging.Logger as Logger2

object RemoveFavoriteErrorHandler {
	/**
	 * Only logs; the flag and icon keep their favorite state.
	 */
	fun logError(throwable: Throwable?) {
		Logger2.e("error onRemoveFavoriteConfirmed", throwable)
	}
}

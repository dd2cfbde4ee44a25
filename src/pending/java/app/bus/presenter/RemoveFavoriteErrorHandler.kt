package app.bus.presenter

import app.logging.Logger2

object RemoveFavoriteErrorHandler {
	/**
	 * Only logs; the flag and icon keep their favorite state.
	 */
	fun logError(throwable: Throwable?) {
		Logger2.Logger.e("error onRemoveFavoriteConfirmed", throwable)
	}
}

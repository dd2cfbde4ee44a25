/*
 * Drives one bus stop screen. loadStopTimes resolves the stop, sets the favorite icon from the
 * user's saved favorites, then fetches real-time line times and shows either them or an error.
 * busStopInfo and isFavoriteAdded are shared state. The load sets them, and refresh,
 * toggleFavorite and removeFavorite read them, so a load must run before the favorite actions.
 * When the stop is already a favorite, toggleFavorite asks the view to confirm removal instead of
 * removing it directly. Line-list drag and remove callbacks are forwarded to a ReorderHelper bound
 * to the view.
 */
package app.bus.presenter

import busdata.BusDataRepository
import itemlist.LineListCallbacks
import itemlist.ItemListView
import itemlist.ReorderHelper
import logging.Logger
import app.map.ui.DialogActions
import app.map.ui.FavoriteControl
import app.transit.data.Authenticator
import app.transit.data.BusStaticDataProvider
import app.transit.data.FavoriteRepository
import app.transit.data.NetworkStatusProvider
import com.alrofen.transit.bus.mvp.domain.entities.BusLineTimes
import com.alrofen.transit.bus.mvp.domain.entities.BusStopFavorite
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await

class BusStopPresenter(
	val view: BusStopPresenter.StopTimesView,
	val busStaticDataProvider: BusStaticDataProvider,
	val busStopFavoritesProvider: FavoriteRepository<BusStopFavorite>,
	private val transformerProvider: NetworkStatusProvider,
	val authenticator: Authenticator,
	val busRealTimeDataProvider: BusDataRepository
) : BasePresenter(view), LineListCallbacks {

	private val lineTimesAdapter: ReorderHelper<BusLineTimes> = ReorderHelper(view)
	/**
	 * Assigned only in loadStopTimes. Reading it before that throws, which is why refresh checks
	 * isInitialized first.
	 */
	lateinit var busStopInfo: StopInfo
	var isFavoriteAdded = false

	private fun addFavorite(stopId: String) {
		viewDisposables.add(busStopFavoritesProvider.observeFavoritesSingle(authenticator.getUid()).subscribe({ favorites: List<BusStopFavorite>? ->
			val existingFavorite = favorites!!.filter { f -> f.id == busStopInfo.id }.firstOrNull()
			if (existingFavorite == null) {
				// add new
				val newFavorites = favorites.toMutableList()
				// Inserting at index 0 puts the newest favorite first in the saved order.
				newFavorites.add(0, BusStopFavorite(busStopInfo.id))
				viewDisposables.add(busStopFavoritesProvider.saveFavorites(newFavorites.toList(), authenticator.getUid())
					.subscribe({ view.showFavoriteAddedMessage() }, AddFavoriteErrorHandler::logError))
			}
		}, AddFavoriteErrorHandler::logError))
	}

	interface StopTimesView : BasePresenter.BaseView, ItemListView<BusLineTimes>, DialogActions, FavoriteControl {
		fun showStopInfo(stopInfo: StopInfo)
		fun showLoading()
		fun hideLoading()
		fun showLoadError()
		fun showRemovedMessage()
	}

	private fun updateFavoriteIcon(isFavorite: Boolean) {
		if (!isFavorite) {
			view.showNotFavoriteIcon()
		} else {
			view.showFavoriteIcon()
		}
	}

	fun toggleFavorite() {
		if (isFavoriteAdded) {
			view.confirmRemoval()
		} else {
			addFavorite(busStopInfo.id)
			// The flag and icon change right away, without waiting for the save subscriptions.
			// Errors from those subscriptions only reach the log.
			isFavoriteAdded = true
			updateFavoriteIcon(true)
		}
	}

	fun refresh() {
		if (::busStopInfo.isInitialized) {
			loadStopTimes(busStopInfo.id)
		}
	}

	fun removeFavorite() {
		viewDisposables.add(
			busStopFavoritesProvider.removeFavorite(busStopInfo.id, authenticator.getUid())
				.subscribe({ onRemoveFavoriteComplete(this) }, RemoveFavoriteErrorHandler::logError)
		)
	}

	fun loadStopTimes(stopId: String) {
		view.showLoading()
		view.dismiss()
		// the presenter itself is the coroutine scope
		launch {
			// The shared stop is assigned first, because every later step in this coroutine reads
			// it.
			busStopInfo = busStaticDataProvider.loadStopOverride(stopId)
			// b() suspends until the Single emits
			val favorites = busStopFavoritesProvider.observeFavoritesSingle(authenticator.getUid()).await()
			view.showStopInfo(busStopInfo)
			// This only ever sets the flag to true. If the stop is missing from the list, the
			// previous value is kept.
			if (favorites.firstOrNull { f -> f.id == busStopInfo.id } != null) {
				isFavoriteAdded = true
			}
			updateFavoriteIcon(isFavoriteAdded)
			// Only the real-time call is caught here. The stop info and favorite icon shown above
			// stay visible when it fails.
			try {
				val busStopIndicator = busRealTimeDataProvider.getRealTimeData(busStopInfo).await()
				view.hideLoading()
				view.showSettingsPrompt()
				view.setItems(busStopIndicator.incomingLines)
			} catch (ex: Exception) {
				view.hideLoading()
				view.showSettingsPrompt()
				view.showLoadError()
				Logger.e("Unable to get times", ex)
			}
		}
	}

	companion object {
		/**
		 * Runs only after removal succeeds. It resets the flag so the next toggle adds the stop
		 * again.
		 */
		private fun onRemoveFavoriteComplete(presenter: BusStopPresenter) {
			presenter.isFavoriteAdded = false
			presenter.updateFavoriteIcon(false)
			presenter.view.showRemovedMessage()
		}
	}

	/**
	 * Reorder and removal callbacks delegate to lineTimesAdapter. Clicks on a line do nothing.
	 */
	override fun onItemMove(oldPosition: Int, newPosition: Int) {
		this.lineTimesAdapter.onItemMove(oldPosition, newPosition)
	}

	override fun onItemRemoved(position: Int) {
		this.lineTimesAdapter.onItemRemoved(position)
	}

	override fun onItemMoved(oldPosition: Int, newPosition: Int) {
		this.lineTimesAdapter.onItemMoved(oldPosition, newPosition)
	}

	override fun onItemClick(position: Int) {
	}

	override fun onStartDrag(adapterPosition: Int) {
		this.lineTimesAdapter.onStartDrag(adapterPosition)
	}

	override fun onEndDrag(adapterPosition: Int) {
		this.lineTimesAdapter.onEndDrag(adapterPosition)
	}

}

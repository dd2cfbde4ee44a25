/*
 * Shows the user's favorite bike stations as a vertical list and serves as the passive view for
 * BikeStationFavoritesPresenter, which Koin resolves lazily. Construction builds the list adapter,
 * which receives the same presenter, and then inflates the layout. setupViews attaches the
 * tutorial animators, wires the list, the refresh button and the message text, and calls
 * presenter.onViewReady only after that. From then on the presenter drives the screen through the
 * View callbacks, and station taps and errors leave through the hosting context.
 */
package com.alrofen.transit.bike.lib.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfo
import com.alrofen.transit.bike.mvp.domain.entities.BikeStationInfoAndStatus
import com.alrofen.transit.shared.lib.ui.CustomConstraintLayoutView
import com.alrofen.transit.shared.lib.ui.tutorial.BasicTutorialAnimator
import com.alrofen.transit.shared.lib.ui.tutorial.DragTutorialAnimator
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import core.app.transit.bike.R
import core.app.transit.bike.mvp.presenter.BikeStationFavoritesPresenter
import core.app.transit.shared.ui.util.StringResources
import core.app.transit.shared.ui.util.hideView
import core.app.transit.shared.ui.util.showView
import core.list.adapter.draggable.ItemTouchHandler
import core.list.adapter.draggable.PresenterListAdapter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class BikeStationFavoritesView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CustomConstraintLayoutView(context, attrs, defStyleAttr),
        BikeStationFavoritesPresenter.View,
        KoinComponent {

    // The presenter is resolved with this view as its parameter
    val presenter: BikeStationFavoritesPresenter by inject { parametersOf(this) }

    /**
     * Created unattached; showDragTutorial binds it to its views during setupViews, so the
     * presenter's start and stop calls act on real views only after that point.
     */
    private val dragTutorialAnimator = DragTutorialAnimator()
    private val basicTutorialAnimator = BasicTutorialAnimator()

    override fun getBasePresenter(): BasePresenter = presenter

    /**
     * Replaces the whole adapter dataset rather than merging, so an empty list clears the screen.
     */
    override fun showStations(items: List<BikeStationInfoAndStatus>) {
        listAdapter.dataset = items
    }

    override fun setupViews() {

        this.findViewById<Group>(R.id.dragTutorialGroup)
                .also {
                    showDragTutorial(
                            group = it,
                            tutorialArrowIv = findViewById(R.id.dragTutorialArrowIv)
                    )
                }

        this.findViewById<Group>(R.id.basicTutorialGroup)
                .also {
                    showBasicTutorial(group = it)
                }

        this.findViewById<RecyclerView>(R.id.favoritesRv)
                .also {
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false).also { layoutManager ->
                        it.layoutManager = layoutManager
                    }
                    // The divider orientation is VERTICAL to match the vertical
                    // LinearLayoutManager set just above.
                    it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
                    it.adapter = listAdapter
                }

        findViewById<FloatingActionButton>(R.id.refreshFab)
                .apply {
                    // The click listener is set once here, and the button starts hidden; it
                    // becomes usable only when the presenter calls showRefreshButton.
                    setOnClickListener { presenter.onRefreshClicked() }
                }

        findViewById<FloatingActionButton>(R.id.refreshFab).hideView()

        findViewById<TextView>(R.id.messageTv).apply {
            // The string resource receives the literal "Bizi" as its format argument, and
            // showError uses the same argument.
            text = StringResources.format(this@BikeStationFavoritesView.context, R.string.favorites_message, "Bizi")
        }
        // This runs last so that any callbacks the presenter fires in response find the adapter
        // attached and both animators bound.
        presenter.onViewReady()
    }

    override fun hideRefreshButton() = findViewById<FloatingActionButton>(R.id.refreshFab).hideView()

    override fun hideProgress() = findViewById<LinearProgressIndicator>(R.id.progressBar).hideView()

    override fun showRefreshButton() = findViewById<FloatingActionButton>(R.id.refreshFab).showView()

    override fun showProgress() = findViewById<LinearProgressIndicator>(R.id.progressBar).showView()

    /**
     * The hosting context must implement IBikeStationFavoritePressedListener, otherwise this cast
     * throws ClassCastException.
     */
    override fun openStationDetails(bikeStationInfo: BikeStationInfo) {
        (context as IBikeStationFavoritePressedListener).onBikeStationFavoritePressed(bikeStationInfo)
    }

    /**
     * Only the positive button reports back, passing the same stationId to the presenter; the
     * negative button adds no callback of its own.
     */
    override fun showStationMenu(stationId: Int) {
        val dialog = MaterialDialog(context)
        val icon = AppCompatResources.getDrawable(dialog.context, R.drawable.ic_station_dialog) as Drawable
        dialog.icon(drawable = icon)
        dialog.title(res = R.string.station_dialog_title)
        dialog.message(res = R.string.station_dialog_message)
        dialog.positiveButton(
                res = R.string.station_dialog_positive,
                click = {
                    presenter.onStationDialogConfirmed(stationId)
                }
        )
        dialog.negativeButton(res = R.string.station_dialog_negative)
        dialog.show()
    }

    fun showBasicTutorial(group: Group) {
        basicTutorialAnimator.attach(group)
    }

    fun showDragTutorial(
            group: Group,
            tutorialArrowIv: ImageView
    ) {
        dragTutorialAnimator.attach(group, tutorialArrowIv)
    }

    override fun startBasicTutorial() {
        basicTutorialAnimator.start()
    }

    override fun startDragTutorial() {
        dragTutorialAnimator.start()
    }

    override fun stopBasicTutorial() {
        basicTutorialAnimator.stop()
    }

    override fun stopDragTutorial() {
        dragTutorialAnimator.stop()
    }

    /**
     * The context must be an AppCompatActivity whose layout contains a ConstraintLayout with id
     * rootLayout, because the Snackbar is anchored to that view rather than to this one.
     */
    override fun showError() {
        (context as AppCompatActivity).findViewById<ConstraintLayout>(R.id.rootLayout).also {
            StringResources
                    .format(context, R.string.favorites_error, "Bizi")
                    .let { msg ->
                        Snackbar.make(it, msg, Snackbar.LENGTH_LONG).show()
                    }
        }
    }

    /**
     * Property initializers and init blocks run in text order, so this adapter is built before the
     * layout is inflated, and reading presenter here triggers the Koin lookup during construction.
     */
    val listAdapter: PresenterListAdapter<BikeStationInfoAndStatus, BikeStationInfoAndStatusViewHolder> =
            PresenterListAdapter(
                    R.layout.item_bike_station_favorite,
                    BikeStationInfoAndStatusViewHolder::class.java,
                    presenter,
                    ItemDragAndSwipeCallback()
            ).apply {
                // The touch handler is attached with both dragging and swiping disabled, so list
                // items cannot be reordered or swiped away here.
                attachTouchHandler(ItemTouchHandler(presenter, true, dragEnabled = false, swipeEnabled = false))
            }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bike_station_favorites, this, true)
    }

    /**
     * The hosting context implements this interface so the view can hand off a tapped station
     * without depending on the concrete activity class.
     */
    interface IBikeStationFavoritePressedListener {
        fun onBikeStationFavoritePressed(stationInfo: BikeStationInfo)
    }
}

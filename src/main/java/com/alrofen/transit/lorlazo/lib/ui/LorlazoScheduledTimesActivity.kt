/*
 * Shows the scheduled departures between two stops on one date as a scrolling list, with a route
 * summary, a route-type header, a favorite button and a floating button that jumps back to the
 * next departure. Callers open it through startActivity, which packs the origin, destination and
 * date into intent extras. loadScheduledInfo reads those extras and hands them to the presenter,
 * which calls back into the LorlazoScheduledView methods here, mainly showScheduledTimes and the
 * loading and favorite callbacks. currentIndex holds the next departure's list position and is
 * shared by showScheduledTimes, the scroll listener and the floating button's click handler.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lorlazo.presenter.LorlazoScheduledPresenter
import app.lorlazo.ui.ScheduledTripAdapter
import app.map.ui.FavoriteButton
import app.map.ui.FavoriteControl
import app.report.hide
import app.report.makeInvisible
import app.report.show
import app.transit.data.TimeProvider
import ads.AdUnitId
import ads.activity.BannerAdActivity
import com.alrofen.transit.lorlazo.R
import com.alrofen.transit.lorlazo.databinding.ActivityLorlazoScheduledTimesBinding
import com.alrofen.transit.lorlazo.mvp.domain.entities.LorlazoScheduledInfoV2
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class LorlazoScheduledTimesActivity : BannerAdActivity(
    AdUnitId.DefaultBanner
),
    LorlazoScheduledPresenter.LorlazoScheduledView, FavoriteControl {
    companion object {
        /**
         * Pairs with onPause: the entry slides in from the right over a still screen, and onPause
         * slides it back out when the activity finishes. The entry transition is set only when the
         * context is an AppCompatActivity.
         */
        fun startActivity(
            context: Context,
            originId: String,
            destinationId: String,
            date: String
        ) {
            val intent = Intent(context, LorlazoScheduledTimesActivity::class.java)
            intent.putExtra("LORLAZO_ORIGIN_ID_EXTRA", originId)
            intent.putExtra("LORLAZO_DESTINATION_ID_EXTRA", destinationId)
            intent.putExtra("LORLAZO_DESTINATION_DATE_EXTRA", date)
            context.startActivity(intent)
            (context as? AppCompatActivity)?.overridePendingTransition(
                SharedR.anim.slide_in_right,
                SharedR.anim.stay
            )
        }
    }

    /**
     * Koin resolves the presenter lazily on first access and passes this activity to it as the
     * view it reports back to.
     */
    val presenter by inject<LorlazoScheduledPresenter> { parametersOf(this) }
    private val favoriteHandler: FavoriteButton = FavoriteButton()

    private var adapter: ScheduledTripAdapter? = null
    private lateinit var binding: ActivityLorlazoScheduledTimesBinding

    private var firstResume = true

    /**
     * Built with the activity as context before onCreate runs, then attached to the RecyclerView
     * in onCreate.
     */
    val layoutManager: LinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    /**
     * List position of the next departure, as returned by the adapter. The scroll listener
     * compares it with the visible range to choose the floating button's arrow and decide whether
     * to show the button.
     */
    private var currentIndex: Int = 0

    /**
     * Grows the button to 1.5x while fading it out over 500 ms, and makes it invisible only when
     * the animation ends. Until then its visibility is still VISIBLE, so showScrollFabAnimated
     * does nothing during the fade.
     */
    private fun hideScrollFabAnimated() {
        if (binding.fabScroll.visibility == View.VISIBLE) {
            val fadeOut = AnimatorSet()
            val scaleBigX = ObjectAnimator.ofFloat(binding.fabScroll, "scaleX", 1f, 1.5f)
            val scaleBigY = ObjectAnimator.ofFloat(binding.fabScroll, "scaleY", 1f, 1.5f)
            val alphaZero = ObjectAnimator.ofFloat(binding.fabScroll, "alpha", 1f, 0f)
            fadeOut.playTogether(scaleBigX, scaleBigY, alphaZero)
            fadeOut.duration = 500
            fadeOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.fabScroll.makeInvisible()
                }
            })
            fadeOut.start()
        }
    }

    /**
     * Reverses the hide animation, shrinking from 1.5x to normal size and fading in. It starts
     * from the values the hide animation leaves behind, so the two must stay matched.
     */
    private fun showScrollFabAnimated() {
        if (binding.fabScroll.visibility == View.INVISIBLE) {
            binding.fabScroll.show()
            val scaleZero = AnimatorSet()
            val scaleInX = ObjectAnimator.ofFloat(binding.fabScroll, "scaleX", 1.5f, 1f)
            val scaleInY = ObjectAnimator.ofFloat(binding.fabScroll, "scaleY", 1.5f, 1f)
            val alphaFull = ObjectAnimator.ofFloat(binding.fabScroll, "alpha", 0f, 1f)
            scaleZero.playTogether(scaleInX, scaleInY, alphaFull)
            scaleZero.duration = 500
            scaleZero.start()
        }
    }

    /**
     * Asks the adapter for the next departure index again rather than reusing the stored one. It
     * then places that row at the top of the list with no offset and hides the button.
     */
    private fun onScrollFabClicked(view: View) {
        currentIndex = adapter?.findNextDepartureIndex() as Int
        layoutManager.scrollToPositionWithOffset(currentIndex, 0)
        hideScrollFabAnimated()
    }

    /**
     * Requires all three extras that startActivity sets. If any is missing, the !! throws a
     * NullPointerException. Called from onCreate and again from the first onResume.
     */
    private fun loadScheduledInfo() {
        val originId: String = intent.getStringExtra("LORLAZO_ORIGIN_ID_EXTRA")!!
        val destinationId: String = intent.getStringExtra("LORLAZO_DESTINATION_ID_EXTRA")!!
        val date: String = intent.getStringExtra("LORLAZO_DESTINATION_DATE_EXTRA")!!
        presenter.loadScheduledTimes(originId, destinationId, date)
    }

    /**
     * Hands the favorite view, both icon resources and both actions to favoriteHandler. Every
     * favorite callback below depends on this binding.
     */
    fun setupFavoriteButton(
        context: Context,
        favoriteView: FloatingActionButton,
        favoriteResId: Int,
        notFavoriteResId: Int,
        favoriteRemovalConfirmationAction: () -> Unit,
        favoritePressedAction: () -> Unit
    ) {
        favoriteHandler.bind(
            context,
            favoriteView,
            favoriteResId,
            notFavoriteResId,
            favoriteRemovalConfirmationAction,
            favoritePressedAction
        )
    }

    /**
     * Called by the presenter each time times are loaded, including after a reverse or reload.
     * Each call replaces the adapter and scrolls to the next departure.
     */
    override fun showScheduledTimes(
        lorlazoScheduledInfo: LorlazoScheduledInfoV2,
        stops: List<StopInfo>
    ) {

        supportActionBar?.setTitle(
            resources.getString(R.string.scheduled_times_title) + " " + lorlazoScheduledInfo.formattedDate
        )

        // Looks up the stop by id and falls back to the literal "XX" when no stop matches,
        // including when the id is null.
        fun stopDescription(originId: String?): String =
            stops.firstOrNull { it.id == originId }?.description ?: "XX"

        // Builds "origin > destination" for a direct route and "origin > T1 > destination" for a
        // single transfer. Any other route type gets two transfers, so it requires transfers to
        // hold at least two entries, or the indexing throws. Transfers are appended as they are
        // and are not looked up in stops.
        val description = StringBuilder()
        if (lorlazoScheduledInfo.routeType == LorlazoScheduledInfoV2.RouteTypeV2.Direct) {
            description.append(stopDescription(lorlazoScheduledInfo.originId))
            description.append(" > ")
            description.append(stopDescription(lorlazoScheduledInfo.destinationId))
        } else if (lorlazoScheduledInfo.routeType == LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer) {
            description.append(stopDescription(lorlazoScheduledInfo.originId))
            description.append(" > ")

            val transfer1 = lorlazoScheduledInfo.transfers[0]
            description.append(transfer1)

            description.append(" > ")
            description.append(stopDescription(lorlazoScheduledInfo.destinationId))
        } else {
            description.append(stopDescription(lorlazoScheduledInfo.originId))
            description.append(" > ")

            val transfer1 = lorlazoScheduledInfo.transfers[0]
            description.append(transfer1)

            description.append(" > ")
            val transfer2 = lorlazoScheduledInfo.transfers[1]
            description.append(transfer2)

            description.append(" > ")
            description.append(stopDescription(lorlazoScheduledInfo.destinationId))
        }
        binding.tvRoute.text = description.toString()
        // If the layout ellipsizes this view as a marquee, the selected state is what starts it
        // scrolling.
        binding.tvRoute.isSelected = true

        updateRouteHeaders(lorlazoScheduledInfo)

        adapter =
            ScheduledTripAdapter(
                lorlazoScheduledInfo,
                get<TimeProvider>()
            )
        binding.rvScheduledTimes.adapter = adapter

        // Moves the next departure to the top so the list opens at the next train rather than the
        // first of the day.
        currentIndex = adapter?.findNextDepartureIndex() as Int
        layoutManager.scrollToPositionWithOffset(currentIndex, 0)

        // showScheduledTimes can run several times on the same RecyclerView. This check keeps a
        // second divider from being stacked on each reload.
        if (binding.rvScheduledTimes.itemDecorationCount == 0) {
            val dividerItemDecoration =
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            binding.rvScheduledTimes.addItemDecoration(
                dividerItemDecoration
            )
        }
    }

    /**
     * Shows exactly one of the three headers. Any route type other than Direct or SingleTransfer
     * falls into the double-transfer branch, matching the description logic above.
     */
    private fun updateRouteHeaders(lorlazoScheduledInfo: LorlazoScheduledInfoV2) {

        if (lorlazoScheduledInfo.routeType == LorlazoScheduledInfoV2.RouteTypeV2.Direct) {
            binding.llHeaderDirectTrip.show()
            binding.llHeaderSingleTransfer.makeInvisible()
            binding.llHeaderDoubleTransfer.makeInvisible()
        } else if (lorlazoScheduledInfo.routeType == LorlazoScheduledInfoV2.RouteTypeV2.SingleTransfer) {
            binding.llHeaderDirectTrip.makeInvisible()
            binding.llHeaderSingleTransfer.show()
            binding.llHeaderDoubleTransfer.makeInvisible()
        } else {
            binding.llHeaderDirectTrip.makeInvisible()
            binding.llHeaderSingleTransfer.makeInvisible()
            binding.llHeaderDoubleTransfer.show()
        }
    }

    /**
     * Each favorite callback in this group only forwards to favoriteHandler, which onCreate binds
     * to favoriteFab.
     */
    override fun showFavoriteRemovedMessage() {
        favoriteHandler.showRemovedMessage()
    }

    override fun showFavoriteAddedMessage() {
        favoriteHandler.showFavoriteAddedMessage()
    }

    override fun confirmRemoval() {
        favoriteHandler.confirmRemoval()
    }

    override fun showFavoriteIcon() {
        this.favoriteHandler.showFavoriteIcon()
    }

    override fun showFavoriteErrorMessage() {
        favoriteHandler.showFavoriteErrorMessage()
    }

    override fun showLoadingTimes() {
        binding.pbLorlazoRoute.show()
    }

    override fun hideLoadingTimes() {
        binding.pbLorlazoRoute.hide()
    }

    override fun showNotFavoriteIcon() {
        favoriteHandler.showNotFavoriteIcon()
    }

    /**
     * The binding must be inflated and set as the content view before anything else here touches
     * binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLorlazoScheduledTimesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        // Tapping the favorite button calls toggleFavorite. removeFavorite is passed as the action
        // FavoriteButton runs once the user confirms a removal.
        setupFavoriteButton(
            this,
            binding.favoriteFab,
            SharedR.drawable.ic_baseline_star_24,
            SharedR.drawable.baseline_star_outline_24,
            presenter::removeFavorite,
            presenter::toggleFavorite
        )

        binding.tvRoute.text = ""

        // The floating button and all route headers start hidden until showScheduledTimes or
        // scrolling reveals them.
        binding.fabScroll.makeInvisible()
        binding.llHeaderDirectTrip.makeInvisible()
        binding.llHeaderSingleTransfer.makeInvisible()
        binding.llHeaderDoubleTransfer.makeInvisible()

        binding.rvScheduledTimes.layoutManager = layoutManager
        binding.rvScheduledTimes.setHasFixedSize(true)
        binding.rvScheduledTimes.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)

                // Picks the arrow by comparing with the last visible row. For example, with
                // currentIndex 20 and rows 5 to 12 visible, 20 > 12 gives a down arrow. With
                // currentIndex 3 and the same rows, it gives an up arrow. A next departure inside
                // the visible range also gets an up arrow.
                if (currentIndex > layoutManager.findLastVisibleItemPosition()) {
                    // Next item is below
                    binding.fabScroll.setImageResource(R.drawable.ic_baseline_arrow_down_24)
                } else {
                    // Next item is above
                    binding.fabScroll.setImageResource(R.drawable.ic_baseline_arrow_up_24)
                }

                // Shows the button whenever the next departure is not the top row. For example,
                // index 8 with row 5 on top still shows it. Only onScrollFabClicked hides it
                // again.
                if (currentIndex != layoutManager.findFirstVisibleItemPosition()) {
                    showScrollFabAnimated()
                }
            }
        })

        binding.fabScroll.setOnClickListener { view -> onScrollFabClicked(view) }

        loadScheduledInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_lorlazo_scheduled_times, menu)
        return true
    }

    /**
     * The route and reverse items only trigger presenter loads and then fall through to super's
     * result. Up navigation finishes the activity and reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_route_to_destination) {
            presenter.loadRouteToDestination()
        } else if (id == R.id.action_reverse) {
            presenter.reverseLoad()
        } else if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Runs only when the activity is leaving for good, so that the exit slide mirrors the
        // entry transition from startActivity.
        if (isFinishing) {
            overridePendingTransition(SharedR.anim.stay, SharedR.anim.slide_out_right)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag limits this extra load to the first resume. Later resumes, such as returning
        // from another screen, keep the list already shown.
        if (firstResume) {
            firstResume = false
            loadScheduledInfo()
        }
    }

}

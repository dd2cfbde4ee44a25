package com.alrofen.transit.telsaren.lib.ui

import ads.activity.SimpleAdsActivity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.map.ui.ProgressViewBinder
import app.map.ui.RetryViewBinder
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.ImageLoader
import com.alrofen.transit.telsaren.databinding.ActivityTelsarenLineInfoBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import config.InterBusConfig
import app.telsaren.favorites.LineMapViewModel
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.report.hide
import app.report.makeInvisible
import app.report.show
import com.github.piasy.biv.loader.glide.GlideImageLoader
import java.io.File

/**
 * Shows the map image for one transit line and lets a floating button ask for the next map. The
 * line id arrives as an intent extra set by launch and is handed to LineMapViewModel, whose state
 * LiveData drives onViewStateChanged to toggle the progress, retry and button views. On Success
 * the activity asks BigImageView to load the URL. The loader callback then moves progress from
 * indeterminate to determinate, reveals the image once it loads, and reports failures back to the
 * view model.
 */
class TelsaRenLineInfoActivity : SimpleAdsActivity() {
    /**
     * Screen state comes from LineMapViewModel, so no presenter is supplied.
     */
    override fun getPresenter(): BasePresenter? {
        return null
    }

    /**
     * Assigned in onCreate; the loader callback and state handler both read it, so they must not
     * run before inflation.
     */
    private lateinit var binding: ActivityTelsarenLineInfoBinding

    /**
     * Koin-injected; used only for the image loader configuration when BigImageViewer is first
     * initialized.
     */
    private val telsaRenConfig: InterBusConfig by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated so the BigImageView in it can obtain the global
        // loader.
        initBigImageViewer()
        binding = ActivityTelsarenLineInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered before the state observer, which is the only path to showImage, so every load
        // reports through the callback.
        setupBigImageListener()

        // Reading viewModel here creates it lazily, which requires the line id extra to be
        // present.
        attachErrorView(binding.contentLayout, viewModel::reloadLineMap)
        bindRetrievingDataProgress(binding.contentLayout)
        viewModel.state.observe(this) { state -> onViewStateChanged(state) }
        binding.floatingButton.setOnClickListener(::onDirectionFabClicked)
    }

    companion object {
        /**
         * The extra key must match the one read when the view model is created.
         */
        fun launch(context: Context, lineId: String) {
            val intent = Intent(context, TelsaRenLineInfoActivity::class.java)
            intent.putExtra("TELSAREN_LINE_ID_EXTRA", lineId)
            context.startActivity(intent)
        }
    }

    private val viewModel: LineMapViewModel by viewModel(null) {
        // The !! throws NullPointerException if the activity was started without the extra, for
        // example not through launch.
        parametersOf(intent?.getStringExtra("TELSAREN_LINE_ID_EXTRA")!!)
    }

    /**
     * Shows an indeterminate spinner while the state is loading, then a determinate bar while the
     * image downloads.
     */
    private val progressIndicator = ProgressViewBinder()
    fun bindRetrievingDataProgress(view: View) = progressIndicator.bind(view)
    fun hideProgress() = progressIndicator.hideAll()

    private val errorView = RetryViewBinder()
    fun attachErrorView(root: View, onRetryPressedAction: () -> Unit) =
        errorView.bind(root, onRetryPressedAction)

    fun hideError() = errorView.hideRetry()

    fun showIndeterminateProgress() = progressIndicator.showIndeterminate()
    fun updateProgress(progress: Int) = progressIndicator.setProgress(progress)
    fun showProgress() = progressIndicator.showDeterminate()
    fun showError() = errorView.showRetry()

    // imageLoader() throws while the viewer has not been initialized yet
    private fun initBigImageViewer() {
        try {
            // BigImageViewer holds one global loader, so a later launch of this screen keeps the
            // loader set up by the first launch.
            BigImageViewer.imageLoader()
            Logger.debug("BIG already initialized")
        } catch (e: Exception) {
            Logger.debug("BIG initialize")
            // Uses applicationContext so the global loader never keeps this activity alive.
            BigImageViewer.initialize(GlideImageLoader.with(applicationContext, telsaRenConfig.imageLoaderConfig()))
        }
    }

    private fun setupBigImageListener() {
        val callback = object : ImageLoader.Callback {
            override fun onCacheHit(imageType: Int, image: File?) {
                Logger.debug("BIG onCacheHit ${image?.path}")
            }

            override fun onCacheMiss(imageType: Int, image: File?) {
                Logger.debug("BIG onCacheMiss ${image?.path}")
            }

            override fun onStart() {
                Logger.debug("BIG onStart")
                // Replaces the indeterminate spinner started by the Success state with the
                // determinate bar.
                showProgress()
            }

            override fun onProgress(progress: Int) {
                Logger.debug("BIG onProgress $progress")
                updateProgress(progress)
            }

            override fun onFinish() {
                Logger.debug("BIG onFinish")
            }

            override fun onSuccess(image: File?) {
                Logger.debug("BIG onSuccess ${image?.path}")
                // The image was made invisible when loading began and becomes visible only here.
                hideProgress()
                binding.bigImageView.show()
            }

            override fun onFail(error: Exception?) {
                Logger.debug("BIG onFail")
                // Sends the failure to the view model instead of calling this activity's own
                // showError.
                viewModel.showError()
            }

        }

        binding.bigImageView.setImageLoaderCallback(callback)
    }

    private fun onViewStateChanged(state: LineMapViewModel.ViewState) {
        when (state) {
            LineMapViewModel.ViewState.Error -> {
                hideProgress()
                showError()
                // The button is hidden here because no map is on screen to switch away from.
                binding.floatingButton.hide()
            }

            LineMapViewModel.ViewState.Loading -> {
                showIndeterminateProgress()
                hideError()
                binding.floatingButton.hide()
            }

            is LineMapViewModel.ViewState.Success -> {
                // Keeps the spinner until the loader's onStart switches it to a determinate bar.
                showIndeterminateProgress()
                hideError()
                Logger.debug("BIG ${state.url}")
                // Hides the previous image while the new URL loads.
                binding.bigImageView.makeInvisible()
                binding.bigImageView.showImage(Uri.parse(state.url))
                // The button appears only when the view model reports more than one map for the
                // line.
                if (state.hasMultipleMaps) {
                    binding.floatingButton.show()
                } else {
                    binding.floatingButton.hide()
                }
            }
        }.exhaustive
    }

    private fun onDirectionFabClicked(view: View) {
        // Only asks the view model to advance; the screen changes through the states it publishes
        // later.
        viewModel.selectNextLine()
    }

}

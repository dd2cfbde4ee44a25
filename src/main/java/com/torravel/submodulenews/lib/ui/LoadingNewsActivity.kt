/*
 * Shows a loading screen while OpenAppAdViewModel, built from the slug passed in the launch
 * intent, decides how to continue. It then opens NativeNewsDetailActivity for that slug and closes
 * itself. In the Ready state it finishes at once. In the ReadyWithOpenAd state it finishes after a
 * short delay and tells the injected loader that loading is done. Launch it through createIntent,
 * because the view model needs the slug extra.
 */
package com.torravel.submodulenews.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alrofen.transit.shared.mvp.domain.entities.contracts.ISharedOpenAppAdExcludedActivity as AppOpenAdExcludedActivity
import appopen.Navigator as NewsLoader
import com.torravel.submodulenews.databinding.ActivityLoadingNewsBinding
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.news.viewmodel.OpenAppAdState
import app.news.viewmodel.OpenAppAdViewModel

class LoadingNewsActivity : AppCompatActivity(), AppOpenAdExcludedActivity {

    private lateinit var binding: ActivityLoadingNewsBinding

    private val loader: NewsLoader by inject()

    private val viewModel: OpenAppAdViewModel by viewModel {
        // The extra is read with !!, so starting this activity without the slug extra throws a
        // NullPointerException when the view model is first used in onCreate.
        parametersOf(intent.getStringExtra(LOADING_NEWS_SLUG)!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoadingNewsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and starts again on return,
            // so no navigation happens while the screen is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        when (state) {
                            is OpenAppAdState.Ready -> openNewsDetail(state.slug)
                            is OpenAppAdState.ReadyWithOpenAd -> openNewsDetailAndDismiss(state.slug)
                            // Loading only logs, and the loading layout stays on screen.
                            OpenAppAdState.Loading -> Logger.log("Loading")
                        }
                    }
                }
            }
        }
    }

    private fun openNewsDetail(slug: String) {
        NativeNewsDetailActivity.launchFromBackStack(this, slug)
        // Finishing right away keeps this screen out of the back stack behind the detail screen.
        finish()
    }

    private fun openNewsDetailAndDismiss(slug: String) {
        NativeNewsDetailActivity.launchFromBackStack(this, slug)
        // Finish shortly after the detail screen has been started, then dismiss the loader
        binding.loadingView.postDelayed({
            finish()
            loader.onLoadingFinished()
        }, 100)
    }

    companion object {
        private const val LOADING_NEWS_SLUG = "LOADING_NEWS_SLUG"

        fun createIntent(
            context: Context,
            slug: String,
        ): Intent {
            // The slug is stored under the same key that the view model factory reads.
            return Intent(context, LoadingNewsActivity::class.java).apply {
                putExtra(LOADING_NEWS_SLUG, slug)
            }
        }
    }
}

/*
 * Shows one news article, named by a slug in the launching intent, under a banner ad supplied by
 * the base class. The view model is built from that slug and an origin number. onCreate wires the
 * share and retry buttons to view model calls, then collects the view model's UI state and redraws
 * the progress indicator, retry button, share button and article body from each state. Share
 * results arrive as one-shot events inside the state, and the activity clears each through the
 * view model after acting on it. The companion's launchers differ only in origin value and whether
 * a parent stack is built.
 */
package com.torravel.submodulenews.lib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.app.TaskStackBuilder
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.news.viewmodel.NativeNewsDetailViewModel
import app.report.fadeIn
import app.report.hide
import app.report.show
import ads.AdUnitId
import ads.activity.BannerAdActivity
import com.torravel.submodulenews.databinding.ActivityNativeNewsDetailBinding
import com.bumptech.glide.Glide
import commonres.CommonStrings
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import strings.StringResources
import kotlinx.coroutines.launch
import java.time.format.DateTimeFormatter
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

internal class NativeNewsDetailActivity : BannerAdActivity(AdUnitId.DefaultBanner) {

    /**
     * The slug extra is asserted non-null, so an intent without it throws when the view model is
     * first accessed; origin falls back to 1 when absent.
     */
    private val viewModel by viewModel<NativeNewsDetailViewModel>(
        parameters = {
            parametersOf(
                intent.getStringExtra(NATIVE_NEWS_DETAIL_SLUG_EXTRA)!!,
                intent.getIntExtra(NATIVE_NEWS_DETAIL_ORIGIN_EXTRA, 1),
            )
        },
    )

    /**
     * Assigned in onCreate before any listener or collector can read it.
     */
    private lateinit var binding: ActivityNativeNewsDetailBinding

    /**
     * The tapped view is unused; the link comes back later as shareNewsLinkEvent in the collected
     * state.
     */
    private fun onShareClick(v: View) {
        viewModel.requestShareLink()
    }

    /**
     * Reload progress and failure appear only through the same state flow.
     */
    private fun onRetryClick(v: View) {
        viewModel.reloadNews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNativeNewsDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        binding.shareNewsFab.setOnClickListener(::onShareClick)
        // The retry button is an included layout, so its click target is the nested view of the
        // same name inside that binding.
        binding.btnRetry.btnRetry.setOnClickListener(::onRetryClick)
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and relaunched each
            // time it returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    if (uiState.isLoading) {
                        binding.progressCpi.show()
                    } else {
                        binding.progressCpi.hide()
                    }
                    if (uiState.showRetry) {
                        binding.btnRetry.root.show()
                    } else {
                        binding.btnRetry.root.hide()
                    }
                    if (uiState.showShareNewsButton) {
                        binding.shareNewsFab.fadeIn()
                    } else {
                        binding.shareNewsFab.hide()
                    }
                    // Without article data the scroll view is hidden, leaving only the progress or
                    // retry views.
                    if (uiState.nativeNewsData != null) {
                        binding.svFullNewsHolder.fadeIn()
                        Glide
                            .with(this@NativeNewsDetailActivity)
                            .load(uiState.nativeNewsData.news.imageUrl)
                            .into(binding.ivThumbnail)
                        // A new image getter is resolved each time article data arrives, bound to
                        // this content view and this article's source URL.
                        val imageGetter by inject<Html.ImageGetter>(
                            parameters = {
                                parametersOf(
                                    binding.tvContent,
                                    uiState.nativeNewsData.news.sourceUrl,
                                )
                            },
                        )
                        // The flags add line breaks around list items, lists and divs; the null
                        // tag handler leaves unknown tags to default handling.
                        binding.tvContent.text = HtmlCompat.fromHtml(
                            uiState.nativeNewsData.content,
                            HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV,
                            imageGetter,
                            null,
                        )
                        // Without this, links in the parsed HTML do not respond to taps.
                        binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
                        binding.tvTitle.text = uiState.nativeNewsData.news.title
                        // Gives two-digit day, two-digit month and four-digit year joined by
                        // dashes; formatting throws if the date lacks any of these fields.
                        binding.tvDate.text = DateTimeFormatter.ofPattern("dd-MM-yyyy").format(uiState.nativeNewsData.news.date)
                    } else {
                        binding.svFullNewsHolder.hide()
                    }
                    if (uiState.events.showShareLinkErrorEvent) {
                        // clearShareLinkError runs only when this dialog is dismissed, whether by
                        // the button or otherwise.
                        AlertDialogBuilder(this@NativeNewsDetailActivity)
                            .setMessage(StringResources.shareErrorMessage)
                            .setOnDismissListener { viewModel.clearShareLinkError() }
                            .setPositiveButton(CommonStrings.dialogPositiveLabel) { dialog, _ -> dialog.dismiss() }
                            .show()
                    }
                    uiState.events.shareNewsLinkEvent?.let { shareLink ->
                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            // The text is the localized prefix, an arrow, then the link.
                            val text = "${getString(StringResources.shareTextPrefix)} -> $shareLink"
                            putExtra(Intent.EXTRA_TEXT, text)
                            type = "text/plain"
                        }
                        // A null title leaves the chooser without a custom heading.
                        startActivity(Intent.createChooser(shareIntent, null))
                        // Clearing after starting the chooser stops later emissions from carrying
                        // the same link, so one request opens one chooser.
                        viewModel.clearShareNewsLink()
                    }
                }
            }
        }
    }

    companion object {

        private const val NATIVE_NEWS_DETAIL_SLUG_EXTRA = "NATIVE_NEWS_DETAIL_SLUG"
        private const val NATIVE_NEWS_DETAIL_ORIGIN_EXTRA = "NATIVE_NEWS_DETAIL_ORIGIN_EXTRA"

        /**
         * Starts on top of the caller's task with origin 1, the same value used when the extra is
         * missing.
         */
        fun launch(context: Context, slug: String) {
            val intent = Intent(context, NativeNewsDetailActivity::class.java).apply {
                putExtra(NATIVE_NEWS_DETAIL_SLUG_EXTRA, slug)
                putExtra(NATIVE_NEWS_DETAIL_ORIGIN_EXTRA, 1)
            }
            context.startActivity(intent)
        }

        /**
         * Builds the parent chain declared for this activity in the manifest, puts this activity
         * on top and starts them together, so Back leads to the parent; origin 2 marks this path.
         */
        fun launchFromBackStack(context: Context, slug: String) {
            TaskStackBuilder
                .create(context)
                .addParentStack(NativeNewsDetailActivity::class.java)
                .addNextIntent(
                    Intent(context, NativeNewsDetailActivity::class.java).apply {
                        putExtra(NATIVE_NEWS_DETAIL_SLUG_EXTRA, slug)
                        putExtra(NATIVE_NEWS_DETAIL_ORIGIN_EXTRA, 2)
                    },
                ).startActivities()
        }

        /**
         * Same stack as launchFromBackStack, differing only in origin 3.
         */
        fun launchFromTaskStack(context: Context, slug: String) {
            TaskStackBuilder
                .create(context)
                .addParentStack(NativeNewsDetailActivity::class.java)
                .addNextIntent(
                    Intent(context, NativeNewsDetailActivity::class.java).apply {
                        putExtra(NATIVE_NEWS_DETAIL_SLUG_EXTRA, slug)
                        putExtra(NATIVE_NEWS_DETAIL_ORIGIN_EXTRA, 3)
                    },
                ).startActivities()
        }
    }
}

/*
 * Shows a Twitter timeline embed for one handle inside a WebView and acts as the view side of
 * TwitterTimeLinePresenter. On first attach it wires the retry button and starts the presenter.
 * loadTimeLine, part of the presenter's view interface, switches to a loading state and either
 * loads the embed markup or, when offline, shows an error with a retry button after two seconds.
 * Retrying hides the button and hands control back to the presenter, while setHandle passes a new
 * handle to it.
 */
package com.alrofen.common.twitter.app.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import logging.Logger
import com.alrofen.common.twitter.R
import com.alrofen.common.twitter.app.presenter.TwitterTimeLinePresenter
import com.alrofen.common.twitter.databinding.ViewTwitterTimelineBinding
import app.report.isNetworkAvailable as hasInternet
import app.report.hide
import app.report.show
import com.alrofen.transit.shared.lib.ui.CustomConstraintLayoutView
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

internal class TwitterTimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraintLayoutView(context, attrs, defStyleAttr), TwitterTimeLinePresenter.TimeLineView {

    /**
     * The presenter keeps this view as its TimeLineView and is also exposed to the base class
     * through basePresenter.
     */
    val presenter = TwitterTimeLinePresenter(this)

    private val binding = ViewTwitterTimelineBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.view_twitter_timeline, this, true)
    )

    override fun onFirstAttach() {
        // The listener is set before the presenter starts, so the button already works if the
        // presenter reports an error right away.
        binding.retryBt.setOnClickListener {
            onRetryClicked()
        }
        presenter.start()
    }

    override val basePresenter: BasePresenter
        get() = presenter

    override fun loadTimeLine(handle: String) {
        Logger.d("loadTimeLineForHandle $handle")

        // Loading state: alpha 0 keeps the web view laid out and rendering while hidden, unlike
        // changing its visibility.
        binding.progressBar.visibility = VISIBLE
        binding.messageTv.setText(R.string.twitter_loading)
        binding.webView.alpha = 0F

        // The embed is only an anchor plus the async widgets.js script, so JavaScript must be on
        // for the timeline to render.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = object : WebViewClient() {

            // The view becomes opaque 500 ms after the page finishes, which gives the
            // asynchronously loaded widget script that interval to draw.
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.webView.postDelayed({
                    showWebView()
                }, 500)
            }

            // Older String overload: http and https links open in an external app through
            // ACTION_VIEW, and returning true keeps the WebView in place; other schemes or null
            // input return false, so the WebView handles them.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (view != null && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    view.context.startActivity(intent)
                    return true
                }

                return false
            }

            // Request-based overload for API 24 and up, applying the same rule to the URL taken
            // from the request.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()

                if (view != null && url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    view.context.startActivity(intent)
                    return true
                }

                return false
            }
        }
        val hasInternet = context.hasInternet()
        if (hasInternet) {
            // Returns the data-theme attribute only when the dark-theme resource flag is true, and
            // an empty string when the flag is false or resources are missing.
            fun getTheme(): String {
                val resourcesNonNull = context?.resources ?: return ""
                val isDarkTheme = resourcesNonNull.getBoolean(R.bool.is_dark_theme)
                return if (isDarkTheme) "data-theme=\"dark\"" else ""
            }
            val timeLineCode = "<a class=\"twitter-timeline\" ${getTheme()} href=\"https://twitter.com/$handle?ref_src=twsrc%5Etfw\">Tweets by $handle</a> <script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>"
            binding.webView.loadData(timeLineCode, "text/html", "UTF-8")
        } else {
            // No page is loaded when offline, so onPageFinished never fires and the delayed error
            // state is the only outcome.
            showRetryDelayed()
        }
    }

    private fun onRetryClicked() {
        // Hiding the button first stops repeated taps from running several retries while one is
        // pending.
        binding.retryBt.hide()
        presenter.retry()
    }

    /**
     * The 2000 ms delay is posted on the retry button's handler, so it runs on the UI thread.
     */
    fun showRetryDelayed() {
        binding.retryBt.postDelayed({
            showErrorWithRetry()
        }, 2000)
    }

    private fun showErrorWithRetry() {
        binding.progressBar.visibility = GONE
        binding.messageTv.setText(R.string.twitter_error)
        binding.retryBt.show()
    }

    private fun showWebView() {
        binding.progressBar.visibility = GONE
        binding.webView.alpha = 1F
    }

    fun setHandle(handle: String) {
        presenter.setHandle(handle)
    }
}

/*
 * Shows the default news list at once, then resolves the launch intent through Firebase Dynamic
 * Links. If the resolved link contains the app's base URL and carries an "sl" query parameter,
 * that value opens the native news detail screen; otherwise a warning is logged. In both of those
 * cases the activity finishes. If the lookup fails, the error is logged, the app's launcher entry
 * is started and the activity finishes.
 */
package com.torravel.submodulenews.lib.ui

import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.Firebase
import app.news.NewsDeeplinks
import logging.Logger
import news.ComposableContent
import org.koin.android.ext.android.inject
import result.Err
import result.Ok
import result.Result2 as Result
import routes.NewsListRoute
import kotlin.LazyThreadSafetyMode

class NewsDeepLinkActivity : AppCompatActivity() {
    /**
     * Resolved from Koin only on first use; SYNCHRONIZED makes that first resolution happen once
     * even under concurrent access.
     */
    private val newsService: ComposableContent by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    // Returns the "sl" query parameter when the link starts from the app's base URL
    private fun parseDeepLink(linkUri: Uri): Result<String, String> {
        val baseUrl = NewsDeeplinks.getBaseUrl(NewsDeeplinks.getCompanyApp(this))
        Logger.d("BaseUrl: $baseUrl")
        // Matching is substring containment on the whole link string, so the base URL may appear
        // anywhere in it.
        if (linkUri.toString().contains(baseUrl)) {
            val slug = linkUri.getQueryParameter("sl")
            // A matching link without "sl" falls through to the same Err as a non-matching one.
            slug?.let {
                Logger.d("NewsDeepLinkActivity slug: $slug")
                return Ok(slug)
            }
        }
        return Err("Not matching app baseUrl $baseUrl -> $linkUri")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is set before the asynchronous lookup, so something is on screen while it runs.
        setContent { newsService.render(NewsListRoute.Default.create()) }
        Logger.d("NewsDeepLinkActivity onCreate")
        Logger.d("Uir: ${intent.data}")
        val activity = this
        // Listeners registered with the activity are dropped when it stops.
        Firebase.dynamicLinks.getDynamicLink(intent)
            .addOnSuccessListener(this) { data: PendingDynamicLinkData? ->
                data?.let {
                    // Null data or a null link returns without calling finish, so the list screen
                    // stays open.
                    val deepLinkUri: Uri = it.link ?: return@addOnSuccessListener
                    Logger.d("DeepLink received: $deepLinkUri")
                    when (val result = parseDeepLink(deepLinkUri)) {
                        is Ok -> {
                            NativeNewsDetailActivity.launchFromTaskStack(activity, result.value)
                        }

                        is Err -> {
                            Logger.w(result.error)
                        }
                    }
                    finish()
                }
            }.addOnFailureListener(this) { e: Exception ->
                Logger.e("${e.localizedMessage} ", e)
                startActivity(packageManager.getLaunchIntentForPackage(packageName))
                finish()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("NewsDeepLinkActivity onDestroy")
    }
}

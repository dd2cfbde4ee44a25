/*
 * Turns a news item into a shareable Firebase short dynamic link and remembers the result for each
 * item. publish switches to the IO dispatcher and returns a cached link when there is one.
 * Otherwise it builds the link request from the current company app: the deep link URI from
 * buildNewsUri, the domain prefix and minimum Android version from the two CompanyApp lookups,
 * fixed analytics tags, and social preview fields taken from the item. The awaited short link is
 * cached and returned as Ok, while an exception thrown while building or awaiting the request
 * comes back as Err with its message.
 */
package app.news.dependencies

import android.content.Context
import android.net.Uri
import news.NativeNewsItemPublisher
import app.news.NewsDeeplinks
import app.news.R
import newsmodel.NativeNewsItem as NewsItem
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.googleAnalyticsParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import logging.Logger
import result.Err
import result.Ok
import result.Result2

class NewsShortLinkCreator(val context: Context) : NativeNewsItemPublisher {
    /**
     * This cache lives as long as the creator instance and is keyed by item equality; only
     * successful links are added, so a failed item is requested again on the next call.
     */
    private val shortLinkCache = mutableMapOf<NewsItem, String>()
    override suspend fun publish(newsItem: NewsItem): Result2<String, String> {
        return withContext(Dispatchers.IO) {
            val cached = shortLinkCache[newsItem]
            if (cached != null) return@withContext Ok(cached)
            // This runs outside the try block, so a failure here reaches the caller instead of
            // becoming Err.
            val app = NewsDeeplinks.getCompanyApp(context)
            try {
                val shortLink = Firebase.dynamicLinks
                        .shortLinkAsync {
                            // For example, slug "metro-strike" gives the app's base URL followed
                            // by news_and_alerts.html?sl=metro-strike.
                            link = buildNewsUri(app, newsItem.slug)
                            domainUriPrefix = app.resolveDynamicLinkDomain()
                            // Open links with this app on Android
                            androidParameters(app.packageName) {
                                // Both CompanyApp lookups throw IllegalArgumentException for an
                                // unlisted app; the throw happens inside this builder, which runs
                                // within the try, so it ends as Err.
                                minimumVersion = app.resolveCompanyAppCode()
                            }
                            // Set the Google Analytics parameters
                            googleAnalyticsParameters {
                                source = "news"
                                medium = "link"
                                campaign = "shareNews"
                            }
                            socialMetaTagParameters {
                                title = newsItem.title
                                description = context.getString(R.string.appName)
                                imageUrl = Uri.parse(newsItem.imageUrl)
                            }
                        }.let {shortDynamicLinkTask-> shortDynamicLinkTask.await() }

                Logger.log("Preview: ${shortLink.previewLink}")
                Logger.log("ShortLink: ${shortLink.shortLink}")
                // The cache is written before the link is wrapped in Ok, so a later publish of an
                // equal item skips the network call.
                shortLink.shortLink.toString().also {
                    shortLinkCache[newsItem] = it
                }.let { Ok(it) }
            } catch(ex : Exception){
                // If localizedMessage is null, the string template prints the text "null".
                Err("Link Error: ${ex.localizedMessage}")

            }
        }

    }

    /**
     * This maps each configured app to its link domain prefix; the else branch rejects any other
     * app.
     */
    private fun CompanyApp.resolveDynamicLinkDomain(): String {
       return when (this) {
            CompanyApp.BarcelonaTransit -> "https://shortlinks1.example"
            CompanyApp.MadridTransit -> "https://shortlinks2.example"
            CompanyApp.ZaragozaTransit -> "https://shortlinks3.example"
            CompanyApp.TallinnTransit -> "https://shortlinks4.example"
            CompanyApp.SanDiegoTransit -> "https://shortlinks5.example"
            else -> {
                throw IllegalArgumentException(
                    "This app requires specific configuration to handle deeplinks"
                )
            }
        }
    }

    /**
     * The slug is inserted as given, without URL encoding.
     */
    private fun buildNewsUri(app: CompanyApp, slug: String): Uri =
        Uri.parse("${NewsDeeplinks.getBaseUrl(app)}news_and_alerts.html?sl=$slug")

    /**
     * This covers the same apps as resolveDynamicLinkDomain; the value is used as the lowest
     * installed app version that should open the link.
     */
    private fun CompanyApp.resolveCompanyAppCode(): Int {
        return when (this) {
            CompanyApp.BarcelonaTransit -> 230035
            CompanyApp.MadridTransit -> 2150093
            CompanyApp.ZaragozaTransit -> 260051
            CompanyApp.TallinnTransit -> 90030
            CompanyApp.SanDiegoTransit -> 130046
            else -> {
                throw IllegalArgumentException(
                    "This app requires specific configuration to handle deeplinks"
                )
            }
        }
    }

}

/*
 * Registers the news preferences, repository and short-link publisher as singletons. It also
 * registers an image getter that is built fresh for each text view and source URL, and three view
 * models, two of which take screen arguments as Koin parameters.
 */
package app.news

import android.content.pm.ApplicationInfo
import android.text.Html
import android.widget.TextView
import app.news.dependencies.DefaultNewsRepository
import app.news.dependencies.NewsImageGetter
import app.news.dependencies.NewsPreferences
import app.news.dependencies.NewsShortLinkCreator
import app.news.viewmodel.NativeNewsDetailViewModel
import app.news.viewmodel.NewsViewModel
import app.news.viewmodel.OpenAppAdViewModel
import news.NativeNewsItemPublisher
import news.NewsItem
import news.NewsRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Bindings of the news screens. The feed's server is read from the Koin property
 * [NewsDeeplinks.NEWS_BASE_URL_PROPERTY] (see NewsDeeplinks).
 */
val newsModule = module {
    single<NewsItem> { NewsPreferences(androidContext()) }
    single<NewsRepository> {
        // The second argument is true only when the FLAG_DEBUGGABLE bit is set in the installed
        // app's flags; the infix and is applied before the comparison.
        DefaultNewsRepository(
            androidContext(),
            androidContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
        )
    }
    single<NativeNewsItemPublisher> { NewsShortLinkCreator(androidContext()) }
    // A factory, so every lookup must pass a text view and a source URL, in that order, and gets a
    // getter bound to them.
    factory<Html.ImageGetter> { (textView: TextView, sourceUrl: String) -> NewsImageGetter(textView, sourceUrl) }
    viewModel { NewsViewModel(get(), get(), get(), get()) }
    // slug and origin come from the caller's parameters in this order; the other three arguments
    // are resolved from the graph.
    viewModel { (slug: String, origin: Int) -> NativeNewsDetailViewModel(slug, origin, get(), get(), get()) }
    viewModel { (slug: String) -> OpenAppAdViewModel(get(), get(), slug) }
}

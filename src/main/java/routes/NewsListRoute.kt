package routes

import androidx.compose.runtime.Composable
import app.news.viewmodel.NewsViewModel
import com.torravel.submodulenews.lib.ui.NewsListScreen
import org.koin.androidx.compose.koinViewModel

/** Screens of the news list that a host renders through news.ComposableContent. */
sealed interface NewsListRoute {
    /** The news list of the running app. */
    object Default : NewsListRoute {
        fun create(): @Composable () -> Unit = { NewsListScreen(koinViewModel<NewsViewModel>()) }
    }
}

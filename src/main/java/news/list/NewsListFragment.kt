/*
 * Hosts the news list in a fragment as Compose content. A ComposeView renders NewsListScreen with
 * a Koin-provided NewsViewModel, wrapped by the injected ComposableContent's render. Once the view
 * exists, NewsDeeplinks checks the manifest prefix against the context.
 */
package news.list

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import app.news.NewsDeeplinks
import app.news.viewmodel.NewsViewModel
import com.torravel.submodulenews.lib.ui.NewsListScreen
import news.ComposableContent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewsListFragment : Fragment() {

    private val newsViewModel: NewsViewModel by viewModel()
    private val sharedViewModel: ComposableContent by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, which in
            // a fragment follows the view's lifecycle rather than the fragment's.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                sharedViewModel.render { NewsListScreen(newsViewModel) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        NewsDeeplinks.validateManifestPrefix(requireContext())
    }

    companion object {
        /**
         * Takes no arguments, so no Bundle is set on the fragment.
         */
        fun create(): NewsListFragment = NewsListFragment()
    }
}

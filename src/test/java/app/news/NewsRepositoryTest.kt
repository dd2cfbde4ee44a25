package app.news

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import app.news.dependencies.DefaultNewsRepository
import app.news.dependencies.NewsShortLinkCreator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.Config
import result.Err
import result.Ok
import standin.news.NewsServer
import java.time.LocalDate

/** The news repository and share links against the stand-in news server on localhost. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsRepositoryTest {

    private val server = NewsServer()

    @Before
    fun setUp() {
        server.start()
        // The repository's offline interceptor answers from the cache only without Wi-Fi, cellular or VPN.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        startKoin { properties(mapOf(NewsDeeplinks.NEWS_BASE_URL_PROPERTY to server.baseUrl)) }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun repository() = DefaultNewsRepository(RuntimeEnvironment.getApplication(), false)

    @Test
    fun feedOfTheAppIsListedWithFullUrls() = runBlocking {
        server.publish("zgz", NewsServer.Item("tram-works", "Tram works", LocalDate.now().minusDays(2), listOf("Works on the tram line.")))
        val result = repository().listItems()
        assertTrue(result.toString(), result is Ok)
        val items = (result as Ok).value
        assertEquals(4, items.size)
        val item = items.first { it.slug == "tram-works" }
        assertEquals("Tram works", item.title)
        assertEquals(LocalDate.now().minusDays(2), item.date)
        assertEquals("${server.baseUrl}/zgz-notifications/img/tram-works.png", item.imageUrl)
        assertEquals("${server.baseUrl}/zgz-notifications/news/tram-works.html", item.sourceUrl)
        assertTrue(server.requests.contains("/zgz-notifications/native_notifications.json"))
    }

    @Test
    fun articleOfASlugIsRead() = runBlocking {
        server.publish("zgz", NewsServer.Item("bus-strike", "Bus strike", LocalDate.now(), listOf("Minimum services on Monday.")))
        val item = (repository().findItemBySlug("bus-strike") as Ok).value
        val body = repository().shareItem(item)
        assertTrue(body.toString(), body is Ok && (body as Ok).value.contains("Minimum services on Monday."))
        assertTrue(repository().findItemBySlug("no-such-news") is Err)
    }

    @Test
    fun shareLinkPointsAtTheArticleOfTheSlug() = runBlocking {
        val item = (repository().listItems() as Ok).value.first()
        val link = NewsShortLinkCreator(RuntimeEnvironment.getApplication()).publish(item)
        assertTrue(link.toString(), link is Ok)
        val inner = Uri.parse(Uri.parse((link as Ok).value).getQueryParameter("link"))
        assertEquals(item.slug, inner.getQueryParameter("sl"))
        assertEquals("${server.baseUrl}/zgz-notifications/news_and_alerts.html", inner.toString().substringBefore("?"))
    }
}

package app.news

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import ads.AdUnitId
import ads.AdsConfiguration
import ads.banner.CollapsibleAdViewModel
import adsconfig.AdsConfigurationProvider
import adunits.AdUnitIdProvider
import app.analytics.Analytics
import app.analytics.EventLogger
import app.auth.ClockSource
import app.news.dependencies.DefaultNewsThemeProvider
import app.transit.data.PermissionsProvider
import app.transit.data.TimeProvider
import com.alrofen.zaragoza.bustranviacercanias.R
import news.ComposableContent
import news.NewsItem
import news.list.NewsListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.news.NewsServer
import java.lang.reflect.Proxy
import java.time.Duration

/** The news tab and the news detail screen against the stand-in news server on localhost. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsTabTest {

    private val server = NewsServer()
    private val events = mutableListOf<String>()

    /** Notifications permission already granted; nothing else is asked in these screens. */
    private val permissions = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PermissionsProvider::class.java)) { _, method, _ ->
        if (method.name == "isGranted") true else throw UnsupportedOperationException(method.name)
    } as PermissionsProvider

    private val noAds = object : AdsConfigurationProvider {
        override suspend fun shouldShowAds() = false
        override suspend fun getAdsConfig() = AdsConfiguration(showAds = false, testMode = false, showPersonalized = false)
    }

    private val adUnits = object : AdUnitIdProvider {
        override fun getAdUnitId(placement: AdUnitId) = ""
        override fun getCollapsibleRatio() = 0L
    }

    @Before
    fun setUp() {
        server.start()
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        Analytics.setEventLogger(object : EventLogger {
            override fun log(eventName: String) { events.add(eventName) }
            override fun logEventParam(eventName: String, eventParam: String) { events.add("$eventName:$eventParam") }
        })
        startKoin {
            androidContext(app)
            properties(mapOf(NewsDeeplinks.NEWS_BASE_URL_PROPERTY to server.baseUrl))
            modules(
                newsModule,
                module {
                    single<ComposableContent> { DefaultNewsThemeProvider() }
                    single<TimeProvider> { ClockSource() }
                    single<PermissionsProvider> { permissions }
                    single<AdsConfigurationProvider> { noAds }
                    single<AdUnitIdProvider> { adUnits }
                    viewModel { (placement: AdUnitId) -> CollapsibleAdViewModel(placement, get(), get()) }
                },
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    /** Runs the main looper and lets the feed's network calls finish until [done] holds (10 s at most). */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val composeView = findComposeView(activity.window.decorView) ?: return emptyList()
        val root = composeView.getChildAt(0) as ViewRootForTest
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        root.measureAndLayoutForTest()
        return root.semanticsOwner.getAllSemanticsNodes(true)
    }

    private fun findComposeView(view: View): ComposeView? {
        if (view is ComposeView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findComposeView(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(activity: Activity) =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun newsTabListsRecentNewsAndOpensTheDetail() {
        val settings = GlobalContext.get().get<NewsItem>()
        settings.refresh()
        assertTrue(settings.isSaved())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, NewsListFragment.create())
            .commitNow()
        waitFor { texts(activity).any { it.startsWith("Service changes") } }

        val shown = texts(activity)
        assertTrue("$shown ${server.requests}", shown.any { it.startsWith("Service changes") })
        assertTrue(shown.toString(), shown.contains("New timetables"))
        assertFalse("items older than 30 days are left out: $shown", shown.contains("Old notice"))
        assertFalse("opening the news tab clears the badge", settings.isSaved())

        val row = nodes(activity).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "New timetables" } &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        row.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val detail: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.torravel.submodulenews.lib.ui.NativeNewsDetailActivity", detail.component!!.className)
        assertTrue(detail.getStringExtra("NATIVE_NEWS_DETAIL_SLUG")!!.startsWith("new-timetables-"))
        assertEquals(1, detail.getIntExtra("NATIVE_NEWS_DETAIL_ORIGIN_EXTRA", 0))
    }

    @Test
    fun detailShowsTheArticleOfTheSlug() {
        server.publish("zgz", NewsServer.Item("tram-works", "Tram works", java.time.LocalDate.now(), listOf("Works on the tram line all week.")))
        val intent = Intent()
            .setClassName(RuntimeEnvironment.getApplication(), "com.torravel.submodulenews.lib.ui.NativeNewsDetailActivity")
            .putExtra("NATIVE_NEWS_DETAIL_SLUG", "tram-works")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        val content = activity.findViewById<TextView>(R.id.tvContent)
        waitFor { content.text.contains("Works on the tram line") }

        assertEquals("Tram works", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(content.text.toString(), content.text.contains("Works on the tram line all week."))
        assertNotNull(server.requests.firstOrNull { it == "/zgz-notifications/news/tram-works.html" })
        assertTrue(events.toString(), events.contains("news_from_menu_tram-works"))
    }
}

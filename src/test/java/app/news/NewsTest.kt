package app.news

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.analytics.Analytics
import app.analytics.EventLogger
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.dependencies.CustomFirebaseMessagingService
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.torravel.submodulenews.lib.ui.LoadingNewsActivity
import com.torravel.submodulenews.lib.ui.NewsDeepLinkActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServers
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The news part from the start, against the news stand-in (its default feed: "Service changes" of
 * yesterday, "New timetables" of six days ago, "Old notice" of 45 days ago): the news tab, the detail
 * with its share link, a push message, and a link that opens an item.
 */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * Servers start once before the first test of the class and stop after the last, not around
     * each test.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every analytics event in order: the bare name, or "name:param" for events logged with a
     * parameter.
     */
    private val events = mutableListOf<String>()
    /**
     * Slug of the feed item dated six days back, in UTC, with the date in ISO form as LocalDate
     * prints it; pushes, links and expected extras all use it.
     */
    private val timetables = "new-timetables-${LocalDate.now(ZoneOffset.UTC).minusDays(6)}"

    @Before
    fun setUp() {
        // The feed's offline interceptor answers from its cache only without a network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as Wi-Fi so the app sees itself online.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Without this grant the push test would find no posted notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Replaces the app's logger so tests can assert on events with contains and containsAll.
        Analytics.setEventLogger(object : EventLogger {
            override fun log(eventName: String) { events.add(eventName) }
            override fun logEventParam(eventName: String, eventParam: String) { events.add("$eventName:$eventParam") }
        })
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Gives done up to 200 rounds of 100 ms looper time plus 50 ms of real sleep, so work on other
     * threads can finish. It returns as soon as done is true. After the last round it returns
     * silently, so the next assertion reports the failure. An exception thrown by done is not
     * caught.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Builds MainActivity from the intent LoadingActivity started, as the launcher path would.
     */
    private fun startMain(): MainActivity {
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(loading.get()).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * Treats the ComposeView's first child as its Compose root. Pending snapshot changes are
     * applied, the looper is idled and the root is measured and laid out, so the merged nodes show
     * the screen as it is now.
     */
    private fun nodes(view: ComposeView): List<SemanticsNode> {
        val root = view.getChildAt(0) as ViewRootForTest
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
        root.measureAndLayoutForTest()
        return root.semanticsOwner.getAllSemanticsNodes(true)
    }

    private fun texts(view: ComposeView) =
        nodes(view).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Opens the news tab from home and waits for the feed. */
    private fun openNewsTab(main: MainActivity): ComposeView {
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.newsTab
        shadowOf(Looper.getMainLooper()).idle()
        // The tab's fragment view is itself the ComposeView. "New timetables" showing means the
        // feed has loaded.
        val view = main.supportFragmentManager.findFragmentByTag("NewsTab")!!.requireView() as ComposeView
        waitFor { texts(view).contains("New timetables") }
        return view
    }

    /**
     * Drains the started-intent queue, so a second call returns only intents started since the
     * first.
     */
    private fun startedActivities(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Creates the messaging service and hands it a message on the news topic, as a delivery from
     * the messaging service would.
     */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(CustomFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("native_news_notification_topic").setData(mapOf(*data)).build())
    }

    /**
     * Version "2" is the default; one test sends "1" and expects it to be dropped as an old
     * payload.
     */
    private fun newsPush(version: String = "2") = push(
        "type" to "typeNews", "version" to version, "debugOnly" to "false",
        "title" to "New timetables", "slug" to timetables, "imagePath" to "img/$timetables.png",
    )

    /**
     * The badge shows before the tab is opened and is gone after leaving it. Turning the toggle
     * off makes a later push log news_notification_disabled and post nothing.
     */
    @Test
    fun newsTabListsRecentNewsClearsTheBadgeAndKeepsTheToggle() {
        val main = startMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertTrue("nothing read yet", nav.getBadge(R.id.newsTab)!!.isVisible)

        val news = openNewsTab(main)
        val shown = texts(news)
        assertTrue(shown.toString(), shown.any { it.startsWith("Service changes") })
        assertFalse("items older than 30 days are left out: $shown", shown.contains("Old notice"))
        nav.selectedItemId = R.id.homeTab
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("the news were read", nav.getBadge(R.id.newsTab)!!.isVisible)

        nav.selectedItemId = R.id.newsTab
        shadowOf(Looper.getMainLooper()).idle()
        // The first node with a toggleable state is taken as the notification toggle.
        val toggle = nodes(news).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        toggle.config[SemanticsActions.OnClick].action!!.invoke()
        // The click is checked through the news.NewsItem that Koin hands out: isExpanded is false
        // afterwards.
        assertFalse(GlobalContext.get().get<news.NewsItem>().isExpanded())
        newsPush()
        assertTrue(events.toString(), events.contains("news_notification_disabled"))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun newsItemOpensItsArticleAndSharesItsLink() {
        val main = startMain()
        val news = openNewsTab(main)
        // The row is the node that both holds the item's title and can be clicked; a bare text
        // node would not open anything.
        val row = nodes(news).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "New timetables" } &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        row.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val open = shadowOf(main).nextStartedActivity
        // The detail activity's class is taken from the started intent rather than named here.
        val type = Class.forName(open.component!!.className).asSubclass(Activity::class.java)
        val detail = Robolectric.buildActivity(type, open).setup().get()
        val content = detail.findViewById<TextView>(R.id.tvContent)
        waitFor { content.text.contains("New timetables start on") }
        assertEquals("New timetables", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(events.toString(), events.contains("news_from_menu_$timetables"))

        detail.findViewById<View>(R.id.shareNewsFab).performClick()
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val chooser = shadowOf(detail).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text ends with a link after "-> ". That link's "link" query parameter is
        // itself a URL, whose "sl" parameter is the slug and whose path is the news page.
        val link = Uri.parse(Uri.parse(text.substringAfter("-> ")).getQueryParameter("link"))
        assertEquals(timetables, link.getQueryParameter("sl"))
        assertEquals("/zgz-notifications/news_and_alerts.html", link.path)

        // A detail started with a slug the feed lacks must show the retry button.
        val missing = Robolectric.buildActivity(detail.javaClass, Intent(app, detail.javaClass)
            .putExtra("NATIVE_NEWS_DETAIL_SLUG", "no-such-news")).setup().get()
        waitFor { missing.findViewById<View>(R.id.btnRetry).isShown }
        assertTrue("an unknown item offers a retry", missing.findViewById<View>(R.id.btnRetry).isShown)
    }

    @Test
    fun pushShowsTheNewsAndItsTapOpensTheDetail() {
        startMain()
        // Calls open() on the news.NewsItem before any push, so that isSaved() afterwards can only
        // come from the new item.
        GlobalContext.get().get<news.NewsItem>().open()
        newsPush(version = "1")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue("an old payload version is dropped", notifications.allNotifications.isEmpty())

        newsPush()
        // single() also asserts that the version-2 push posted exactly one notification.
        val notification = notifications.allNotifications.single()
        assertEquals("New timetables", notification.extras.getString("android.title"))
        assertTrue(events.toString(), events.containsAll(listOf("news_notification_received", "news_notification_shown")))
        assertTrue("a new item marks the news unread", GlobalContext.get().get<news.NewsItem>().isSaved())

        // The notification's tap goes through LoadingNewsActivity. It finishes after starting the
        // detail with the item's slug and origin 2.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(LoadingNewsActivity::class.java.name, tap.component!!.className)
        val loading = Robolectric.buildActivity(LoadingNewsActivity::class.java, tap).setup().get()
        waitFor { loading.isFinishing }
        val detail = startedActivities(loading).first { it.component!!.className.endsWith("NativeNewsDetailActivity") }
        assertEquals("com.torravel.submodulenews.lib.ui.NativeNewsDetailActivity", detail.component!!.className)
        assertEquals(timetables, detail.getStringExtra("NATIVE_NEWS_DETAIL_SLUG"))
        assertEquals(2, detail.getIntExtra("NATIVE_NEWS_DETAIL_ORIGIN_EXTRA", 0))
    }

    @Test
    fun linkToANewsItemOpensItsDetail() {
        startMain()
        val base = System.getProperty("news_base_url")
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("$base/zgz-notifications/news_and_alerts.html?sl=$timetables"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Exactly one activity must resolve the browsable link, and it must be
        // NewsDeepLinkActivity.
        val handler = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
        assertEquals(NewsDeepLinkActivity::class.java.name, handler.name)

        val opened = Robolectric.buildActivity(NewsDeepLinkActivity::class.java, view).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = startedActivities(opened).first { it.component!!.className.endsWith("NativeNewsDetailActivity") }
        assertEquals(timetables, detail.getStringExtra("NATIVE_NEWS_DETAIL_SLUG"))
        // A link opens the detail with origin 3, against 2 for a push tap, and the deep-link
        // activity finishes.
        assertEquals(3, detail.getIntExtra("NATIVE_NEWS_DETAIL_ORIGIN_EXTRA", 0))
        assertTrue(opened.isFinishing)

        // Same path and slug on a different host and port: no detail may start.
        val other = Intent(view).setData(Uri.parse("http://localhost:1/zgz-notifications/news_and_alerts.html?sl=$timetables"))
        val ignored = Robolectric.buildActivity(NewsDeepLinkActivity::class.java, other).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("a link of another site opens nothing", startedActivities(ignored).none { it.component!!.className.endsWith("NativeNewsDetailActivity") })
    }
}

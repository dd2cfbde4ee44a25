/*
 * Starts the app at LoadingActivity and follows the intent it starts into MainActivity. It then
 * selects each bottom navigation tab in turn and checks that the fragment under that tab's tag is
 * visible. Native graphics mode lets the decor view be drawn into a real bitmap. `save` writes
 * that bitmap to a file, together with every shown text.
 */
package com.alrofen.zaragoza.bustranviacercanias

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrofen.zaragoza.bustranviacercanias.ui.loading.LoadingActivity
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.StandInServers
import java.io.File

/**
 * The start: from the launcher the app reaches the main screen with the home tab, and each tab opens
 * its fragment. Leaves target/start/screen.png and target/start/texts.txt (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    companion object {
        /** The app reads every server it has a setting for from the stand-in servers. */
        @BeforeClass
        @JvmStatic
        fun startServers() = StandInServers.startAll()

        @AfterClass
        @JvmStatic
        fun stopServers() = StandInServers.stopAll()
    }

    @After
    fun tearDown() {
        // Stops Koin so the next test in the same JVM can start the app's modules again.
        stopKoin()
    }

    @Test
    fun launcherReachesMainAndEachTabOpensItsFragment() {
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup()
        // Runs pending main-looper tasks so the loading screen has started MainActivity before its
        // next intent is read.
        ShadowLooper.idleMainLooper()
        val next: Intent = shadowOf(loading.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        ShadowLooper.idleMainLooper()
        val activity = main.get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("HomeTab")!!.isVisible)
        // The weather and the price tag arrive from the servers a moment later.
        repeat(30) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        // The repeat above runs 30 rounds of a 100 ms sleep plus idling, about 3 s in all, so that
        // replies from other threads reach the main looper before the price tag is checked.
        assertTrue(activity.findViewById<View>(R.id.priceTagView).isShown)
        // The picture is taken only after the price tag shows, so it includes the views filled
        // from the servers.
        save(activity.window.decorView)

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Home is visited last, so the loop also checks that returning to a tab shown earlier
        // brings its fragment back.
        val tabs = listOf(R.id.newsTab to "NewsTab", R.id.premiumTab to "PremiumTab",
            R.id.shareTab to "ShareTab", R.id.adminTab to "AdminTab", R.id.homeTab to "HomeTab")
        for ((item, tag) in tabs) {
            nav.selectedItemId = item
            // Fragment changes from a tab selection are carried out through the main looper, so it
            // is idled before the lookup.
            ShadowLooper.idleMainLooper()
            val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
            assertNotNull(tag, fragment)
            assertTrue(tag, fragment!!.isVisible)
        }
    }

    private fun save(root: View) {
        val dir = File("target/start").apply { mkdirs() }
        // createBitmap rejects a zero width or height, so this needs a root that has already been
        // laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG ignores the quality argument; `use` closes the stream after the write.
        File(dir, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // Only shown, non-blank TextViews are kept, in depth-first order from the root, one
            // per line of the file.
            if (v is TextView && v.isShown && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        File(dir, "texts.txt").writeText(texts.joinToString("\n"))
    }
}

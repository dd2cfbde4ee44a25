/*
 * Taps the share button and checks that the system chooser wraps a plain-text send intent whose
 * text carries the store link.
 */
package share

import android.content.Intent
import android.view.View
import com.alrofen.zaragoza.bustranviacercanias.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import premium.FromStartTest
import premium.idle
import premium.openMainOnTab

/** The share tab, from the launcher: the system share sheet with the app's store link. */
@RunWith(RobolectricTestRunner::class)
class ShareTabTest : FromStartTest() {


    @Test
    fun shareOpensTheShareSheetWithTheStoreLink() {
        val main = openMainOnTab(R.id.shareTab)
        main.findViewById<View>(R.id.shareButton).performClick()
        idle(100)
        // Takes the intent the activity last started and removes it from Robolectric's record.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // A chooser carries the intent it offers in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(
            "https://play.google.com/store/apps/details?id=com.alrofen.zaragoza.bustranviacercanias"))
    }
}

package premium

import android.content.Intent
import android.content.pm.PackageInstaller
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alrofen.common.updater.lib.ui.ForceUpdateActivity
import com.alrofen.common.updater.lib.ui.UpdateReceiver
import com.alrofen.zaragoza.bustranviacercanias.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServers
import start.waitUntil
import standin.updater.UpdateServer
import java.io.File
import java.util.zip.ZipFile

/** The forced update screen the update info asks for, the in-app download from the update server and the installer's answer. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateTest : FromStartTest() {

    private val app = RuntimeEnvironment.getApplication()

    /** Taps the update button of the update screen [started] opened (neither store nor web): returns the downloader it opens. */
    private fun tapUpdate(started: Intent): android.app.Activity {
        Robolectric.setupContentProvider(FileProvider::class.java)
        val update = Robolectric.buildActivity(ForceUpdateActivity::class.java, started).setup().get()
        assertEquals(app.getString(R.string.update), update.findViewById<android.widget.Button>(R.id.primaryButton).text.toString())
        update.findViewById<android.view.View>(R.id.primaryButton).performClick()
        assertTrue(update.isFinishing)
        val next = shadowOf(update).nextStartedActivity
        assertEquals("com.alrofen.common.updater.lib.ui.AppDownloaderActivity", next.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val downloader = Class.forName(next.component!!.className) as Class<android.app.Activity>
        return Robolectric.buildActivity(downloader, next).setup().get()
    }

    /** The start of the update screen if one comes within [millis] of clock time (the update info is read on another thread). */
    private fun updateScreenStarted(millis: Long): Intent? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == ForceUpdateActivity::class.java.name }
                ?.let { return it }
            idle(100)
        }
        return null
    }

    @Test
    fun theUpdateInfoForcesTheUpdateAndTheDownloadedPackageGoesToTheInstaller() {
        // A release that doesn't force the update: the app starts as usual.
        StandInServers.updates.publish(app.packageName, 419, forced = false)
        openMainOnTab()
        assertNull(updateScreenStarted(1500))

        // A newer release that forces it: the update screen opens over the main screen and downloads the newest package.
        StandInServers.updates.publish(app.packageName, 420, forced = true)
        openMainOnTab()
        val downloader = tapUpdate(updateScreenStarted(10_000)!!)
        val installer = shadowOf(app.packageManager.packageInstaller)
        // The session is made on the downloader's thread, and Robolectric's installer isn't thread-safe: read it until one reads whole.
        var session: PackageInstaller.SessionInfo? = null
        repeat(3) { waitUntil { runCatching { app.packageManager.packageInstaller.allSessions.singleOrNull() }.getOrNull()?.also { session = it } != null } } // up to 30 s on a busy machine
        assertEquals(100, downloader.findViewById<ProgressBar>(R.id.progressBar).progress)
        val file = File(app.filesDir, "apk/${app.packageName}-420.apk")
        ZipFile(file).use { zip ->
            val manifest = zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).reader().readText()
            assertTrue(manifest.contains("Version-Code: 420"))
        }
        // The package is written into the session and committed on a background thread; then the installer
        // answers. Robolectric's installer answers without a status: the receiver takes it as waiting for the user.
        waitUntil { runCatching { installer.setSessionSucceeds(session!!.sessionId) }.isSuccess }
        idle(100)
        assertEquals("Update Status Pending User Action", ShadowToast.getTextOfLatestToast())
        // The installer's answers as the system delivers them to the receiver.
        val answer = Intent(app, UpdateReceiver::class.java)
        app.sendBroadcast(Intent(answer).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        idle(100)
        assertEquals("Update completed successfully", ShadowToast.getTextOfLatestToast())
        app.sendBroadcast(Intent(answer).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "Not enough space"))
        idle(100)
        assertEquals("Not enough space", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedDownloadSaysSo() {
        // A server that has gone away: the connection is refused.
        val gone = UpdateServer().start()
        val url = "${gone.baseUrl}/apk/app-1.apk"
        gone.stop()
        val main = openMainOnTab()
        ForceUpdateActivity.launch(main, false, false, url)
        val downloader = tapUpdate(generateSequence { shadowOf(app).nextStartedActivity }.first { it.getStringExtra("EXTRA_URI") == url })
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(downloader.isFinishing)
    }

    @Test
    fun aPackageTheServerDoesNotHaveSaysSo() {
        // The update server answers 404 for a package it doesn't have: nothing goes to the installer.
        val server = UpdateServer().start()
        val url = "${server.baseUrl}/apk/missing.apk"
        val main = openMainOnTab()
        ForceUpdateActivity.launch(main, false, false, url)
        val downloader = tapUpdate(generateSequence { shadowOf(app).nextStartedActivity }.first { it.getStringExtra("EXTRA_URI") == url })
        waitUntil { ShadowDialog.getLatestDialog() != null }
        server.stop()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(downloader.isFinishing)
    }
}

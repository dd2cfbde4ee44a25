/*
 * Downloads an APK from the URL given to start(), shows its progress, and then installs it through
 * a PackageInstaller session. onCreate names the file after the URL's last path segment and stores
 * it under filesDir/apk. It enqueues an OkHttp call whose network interceptor wraps the response
 * body so that ProgressListener receives byte counts and updates the progress bar on the UI
 * thread. When the response succeeds, the body is streamed to the file and installApk is launched
 * in lifecycleScope. A failed call, an unsuccessful status or an IO error shows a dialog after two
 * seconds, and confirming it finishes the activity.
 */
package com.alrofen.common.updater.lib.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import logging.Logger
import com.alrofen.common.updater.R
import com.alrofen.common.updater.databinding.ActivityAppDownloaderBinding
import com.alrofen.common.updater.lib.network.ProgressResponseBody
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

internal class AppDownloaderActivity : AppCompatActivity() {

    companion object {

        private const val EXTRA_URL = "EXTRA_URL"

        /**
         * The URL extra is required, because onCreate reads it with !! and throws if it is
         * missing.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, AppDownloaderActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityAppDownloaderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppDownloaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val url = intent.getStringExtra(EXTRA_URL)!!
        val fileName = url.split("/").last()
        val apkFolder = File(filesDir, "apk")
        apkFolder.mkdir()
        val apkFile = File(apkFolder, fileName)

        val progressListener = ProgressListener(apkFile)

        // Using a network interceptor means the progress wrapper sits around the body that
        // actually comes off the network.
        val client = OkHttpClient.Builder()
            .addNetworkInterceptor(ProgressInterceptor(progressListener))
            .build()

        val request = Request.Builder().url(url).build()
        val call = client.newCall(request)
        // Callbacks arrive on an OkHttp background thread, which is why every UI step goes through
        // runOnUiThread.
        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e("Error while downloading apk", e)
                runOnUiThread {
                    showFailureDelayed(this@AppDownloaderActivity)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    // Closing the response releases its connection before the failure path runs.
                    response.close()
                    runOnUiThread {
                        showFailureDelayed(this@AppDownloaderActivity)
                    }
                    return
                }
                try {
                    // Both use blocks close the source and the file sink before installation
                    // starts, so installApk only sees a fully written file.
                    response.body?.source()?.use { source ->
                        apkFile.sink().buffer().use { sink ->
                            sink.writeAll(source)
                        }
                        // The install coroutine is tied to the activity's lifecycle and is
                        // cancelled if the activity is destroyed.
                        lifecycleScope.launch {
                            installApk(apkFile)
                        }
                    }
                } catch (e: IOException) {
                    Logger.e("Error while downloading apk", e)
                    runOnUiThread {
                        showFailureDelayed(this@AppDownloaderActivity)
                    }
                }
            }
        })
    }

    private fun showFailureDelayed(activity: AppDownloaderActivity) {
        // Looper.myLooper() is non-null here only because every caller runs inside runOnUiThread,
        // which means the main looper is used.
        val looper = Looper.myLooper()!!
        Handler(looper).postDelayed({
            showFailureDialog(activity)
        }, 2000)
    }

    private fun showFailureDialog(activity: AppDownloaderActivity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.download_error_title)
        dialog.message(R.string.download_error_message)
        dialog.positiveButton(android.R.string.ok) {
            activity.finish()
        }
        dialog.show()
    }

    // Streams the downloaded APK into a PackageInstaller session and commits it
    private suspend fun installApk(file: File) {
        // Reading the file and writing the session are blocking IO, so they run on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            // getUriForFile throws IllegalArgumentException when no FileProvider with this
            // authority covers the file's path.
            val intentUri = FileProvider.getUriForFile(applicationContext, "$packageName.provider", file)
            val packageInstaller = packageManager.packageInstaller
            contentResolver.openInputStream(intentUri)?.use { input ->
                val documentFileSize = DocumentFile.fromSingleUri(application, intentUri)?.length() ?: -1L
                val sessionId = packageInstaller.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
                val session = packageInstaller.openSession(sessionId)
                // fsync flushes the written bytes to disk, and the output stream is closed by use
                // before commit, as the session requires.
                session.openWrite("updateInstall", 0, documentFileSize).use { output ->
                    input.copyTo(output)
                    session.fsync(output)
                }
                val intent = Intent(application, UpdateReceiver::class.java)
                // The install result is delivered as a broadcast to UpdateReceiver; FLAG_MUTABLE
                // lets the system add the status extras, and FLAG_UPDATE_CURRENT reuses any
                // existing PendingIntent with the same request code.
                val pendingIntent = PendingIntent.getBroadcast(application, 13456, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                session.commit(pendingIntent.intentSender)
                session.close()
            }
        }
    }

    /**
     * Declared inner so that it can reach the activity's binding and runOnUiThread.
     */
    inner class ProgressListener(private val file: File) : ProgressResponseBody.Listener {

        private fun updateProgress(progress: Int) {
            binding.progressBar.progress = progress
        }

        override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
            // Example: 512 bytes read of 1024 gives 0.5 × 100, which rounds to 50.
            val progress = (bytesRead.toFloat() / contentLength * 100).roundToInt()
            runOnUiThread {
                updateProgress(progress)
            }
        }
    }

    class ProgressInterceptor(private val progressListener: ProgressListener) : Interceptor {

        /**
         * Responses with a null body pass through unchanged; any other body is replaced with a
         * ProgressResponseBody that reports to the listener.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalResponse = chain.proceed(chain.request())
            val originalBody = originalResponse.body
            return if (originalBody != null) {
                originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalBody, progressListener))
                    .build()
            } else {
                originalResponse
            }
        }
    }
}

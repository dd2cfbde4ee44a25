package com.alrofen.common.updater.mvp.domain

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.core.content.pm.PackageInfoCompat
import com.alrofen.common.updater.lib.ui.ForceUpdateActivity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The update info the update server publishes for this app ([RemoteUpdateInfo], read from JSON at
 * `<update_base_url>/update/<package>`), and the forced update screen when that info asks for it.
 */
class UpdateInfoSource(
    private val context: Context,
    private val baseUrl: String,
    private val client: OkHttpClient = OkHttpClient(),
) {

    /** The update info if it forces this build to update; null otherwise or when it can't be read. */
    suspend fun forcedUpdate(): RemoteUpdateInfo? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("$baseUrl/update/${context.packageName}").build()
        val info = try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                Json.decodeFromString<RemoteUpdateInfo>(response.body!!.string())
            }
        } catch (e: IOException) {
            Logger.error("Update info unavailable", e)
            return@withContext null
        } catch (e: SerializationException) {
            Logger.error("Update info unreadable", e)
            return@withContext null
        }
        val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        info.takeIf { installed < it.forceUpdateVersionCode && (debuggable || !it.debugOnly) }
    }

    /** Opens the forced update screen from [context] when the update info asks for it. */
    suspend fun showIfForced(context: Context) {
        val info = forcedUpdate() ?: return
        val uri = when {
            info.downloadFromGooglePlay -> info.appPackage
            info.downloadFromWeb -> info.webUrl
            else -> info.externalUrl
        }
        ForceUpdateActivity.launch(context, info.downloadFromGooglePlay, info.downloadFromWeb, uri)
    }
}

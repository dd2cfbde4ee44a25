package util

import android.net.Uri

object UriUtils {

    /** A file in the app's assets: file:///android_asset/... */
    fun isAssetUri(uri: Uri): Boolean = uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset"

    /** The file path the URI names, if any. */
    fun getFilePath(uri: Uri): String? = uri.path
}

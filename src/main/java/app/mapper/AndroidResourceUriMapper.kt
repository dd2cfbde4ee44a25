package app.mapper

import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri
import request.Options

class AndroidResourceUriMapper : Mapper2<Uri, Uri> {

    /**
     * Requires a non-blank package authority and exactly two path segments: the resource type and
     * the resource name.
     */
    private fun isAndroidResourceUri(data: Uri) = data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE && !(data.authority.isNullOrBlank()) && data.pathSegments.size == 2

    override fun map(data: Uri, options: Options): Uri? {
        val isAndroidResourceUri = isAndroidResourceUri(data)
        if (!isAndroidResourceUri) {
            return null
        }
        val packageName = data.authority.orEmpty()
        val packageResources = options.context.packageManager.getResourcesForApplication(packageName)
        // getIdentifier takes name, type and package in that order, so segment 1 is the name and
        // segment 0 is the type.
        val resId = packageResources.getIdentifier(data.pathSegments[1], data.pathSegments[0], packageName)
        // An id of 0 means no resource was found, and check then throws IllegalStateException
        // instead of returning null.
        check(resId != 0) { "Invalid android.resource URI: $data" }
        return "android.resource://$packageName/$resId".toUri()
    }

}

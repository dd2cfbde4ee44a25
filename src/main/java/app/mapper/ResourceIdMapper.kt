package app.mapper

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import request.Options

class ResourceIdMapper : Mapper2<Any, Uri> {

    private fun resourceExists(data: Int, context: Context): Boolean =
        try {
            // getResourceEntryName throws NotFoundException for an unknown id. That exception is
            // caught and treated as false.
            context.resources.getResourceEntryName(data) != null
        } catch (exception: Resources.NotFoundException) {
            false
        }

    override fun map(data: Any, options: Options): Uri? {
        val resourceId = (data as Number).toInt()
        return this.resourceToUri(resourceId, options)
    }

    fun resourceToUri(data: Int, options: Options): Uri? {
        val exists = resourceExists(data, options.context)
        if (!exists) {
            return null
        }
        val packageName = options.context.packageName
        return "android.resource://$packageName/$data".toUri()
    }


}

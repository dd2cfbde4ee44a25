/*
 * Converts a Uri that names an absolute local path into a File. It accepts only a URI with no
 * scheme or the file scheme whose path starts with '/'. UriUtils.isAssetUri must reject it and
 * UriUtils.getFilePath must be non-null. Any other URI yields null.
 */
package app.mapper

import android.net.Uri
import java.io.File
import request.Options
import util.UriUtils

class FileUriMapper : Mapper2<Uri, File> {

    private fun isFileUri(data: Uri) = !UriUtils.isAssetUri(data) && data.scheme.let { it == null || it == "file" } && data.path.orEmpty().startsWith('/') && UriUtils.getFilePath(data) != null

    override fun map(data: Uri, options: Options): File? {
        val isFileUri = isFileUri(data)
        if (!isFileUri) {
            return null
        }
        // With the file scheme only the path part is used. A schemeless URI uses its whole string
        // as the path.
        return when (data.scheme) {
            "file" -> data.path?.let(::File)
            else -> File(data.toString())
        }
    }

}

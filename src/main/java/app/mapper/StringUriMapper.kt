/*
 * Parses any string into a Uri with toUri. The result here is never null.
 */
package app.mapper

import android.net.Uri
import androidx.core.net.toUri
import request.Options

class StringUriMapper : Mapper2<String, Uri> {

    override fun map(data: String, options: Options): Uri? = data.toUri()

}

/*
 * Maps an OkHttp HttpUrl to its string form and never returns null.
 */
package app.mapper

import okhttp3.HttpUrl
import request.Options

class HttpUrlMapper : Mapper2<HttpUrl, String> {

    override fun map(data: HttpUrl, options: Options) = data.toString()

}

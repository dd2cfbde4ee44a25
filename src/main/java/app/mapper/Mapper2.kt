/*
 * Converts T into V. The implementations here return null for input they do not accept.
 */
package app.mapper

import request.Options

interface Mapper2<T, V : Any> {

    fun map(data: T, options: Options): V?

}

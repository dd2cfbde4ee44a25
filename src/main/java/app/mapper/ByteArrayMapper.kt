/*
 * Wraps the byte array in a ByteBuffer without copying, so both share contents.
 */
package app.mapper

import java.nio.ByteBuffer
import request.Options

class ByteArrayMapper : Mapper2<ByteArray, ByteBuffer> {

    override fun map(data: ByteArray, options: Options) = ByteBuffer.wrap(data)

}

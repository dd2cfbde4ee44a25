/*
 * Decodes an encoded polyline into points: each pair of variable-length values is zigzag-decoded,
 * added to running latitude and longitude totals, scaled by 1e-6 and printed as text.
 */
package app.univ.route

import com.torravel.univ.domain.entities.UnivShapePoint

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object PolylineDecoder {
    /**
     * Locale.ENGLISH keeps '.' as the separator; at most six decimals are printed and trailing
     * zeros are dropped, so 45.1 prints "45.1".
     */
    private fun formatDecimal(value: Double): String {
        val symbols = DecimalFormatSymbols(Locale.ENGLISH)
        val df = DecimalFormat("0.######", symbols)
        return df.format(value)
    }

    fun decodePolyline(encodedPath: String): List<UnivShapePoint> {
        val len = encodedPath.length
        val path = mutableListOf<UnivShapePoint>()
        var index = 0
        var lat = 0
        var lng = 0

        while (index < len) {
            // Starting at 1 cancels each chunk's extra -1 against the previous chunk's 0x20
            // continuation bit; 'A' (65) alone yields result 2.
            var result = 1
            var shift = 0
            var b: Int
            do {
                b = encodedPath[index++].code - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            // Odd means negative: result 2 adds 1, while result 3 adds ~1 = -2.
            lat += if (result and 1 != 0) (result shr 1).inv() else (result shr 1)

            result = 1
            shift = 0
            do {
                b = encodedPath[index++].code - 63 - 1
                result += b shl shift
                shift += 5
            } while (b >= 0x1f)
            lng += if (result and 1 != 0) (result shr 1).inv() else (result shr 1)

            val decodedLat = lat * 1e-6
            val decodedLng = lng * 1e-6

            path.add(
                UnivShapePoint(
                    formatDecimal(decodedLat),
                    formatDecimal(decodedLng)
                )
            )
        }

        return path
    }
}

package app.lines

/**
 * Proveedor de colores para las líneas.
 */
object LineColorProvider {
    /**
     * Devuelve el color hexadecimal para una línea; todas las líneas usan el mismo color.
     *
     * @param line El id de la línea para el cuál se pide el color
     * @return String con formato "#AARRGGBB" que representa al color
     */
    fun getLineColor(
        line: String,
    ): String {
        // Both branches return the same string, so every input gets "#FFFF3539".
        return when {
            line.contains("C1") -> "#FFFF3539"
            else -> "#FFFF3539"
        }
    }
}

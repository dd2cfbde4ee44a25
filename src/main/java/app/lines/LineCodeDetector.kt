package app.lines

/**
 * UtilClass para centralizar la detección de todas las líneas de la red.
 */
object LineCodeDetector {
    /**
     * Devuelve el código de la primera línea conocida contenida en [line],
     * o "CX" si no contiene ninguna.
     */
    fun detectLineCode(line: String): String {
        // Checks are plain substring matches, so order matters: "C10" and "C1A" must precede "C1",
        // and "RG1" must precede "R1". Matching is case-sensitive, and an empty string yields
        // "CX".
        return if (line.contains("C10")) {
            "C10"
        } else if (line.contains("C2")) {
            "C2"
        } else if (line.contains("C3")) {
            "C3"
        } else if (line.contains("C4")) {
            "C4"
        } else if (line.contains("C5")) {
            "C5"
        } else if (line.contains("C6")) {
            "C6"
        } else if (line.contains("C7")) {
            "C7"
        } else if (line.contains("C8")) {
            "C8"
        } else if (line.contains("C9")) {
            "C9"
        } else if (line.contains("C1A")) {
            "C1A"
        } else if (line.contains("C1")) {
            "C1"
        } else if (line.contains("RG1")) {
            "RG1"
        } else if (line.contains("R1")) {
            "R1"
        } else if (line.contains("R2")) {
            "R2"
        } else if (line.contains("R3")) {
            "R3"
        } else if (line.contains("R4")) {
            "R4"
        } else if (line.contains("R7")) {
            "R7"
        } else if (line.contains("R8")) {
            "R8"
        } else if (line.contains("DD")) {
            "DD"
        } else if (line.contains("MD")) {
            "MD"
        } else {
            "CX"
        }
    }
}

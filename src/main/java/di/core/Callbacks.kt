package di.core

/**
 * Representa los lambdas que podemos llamar en el momento que se cierra el scope
 *
 * @param onClose Lambda que se llama cuando se cierra un scope
 */
data class Callbacks<T>(
    val onClose: ((T) -> Unit)? = null,
)

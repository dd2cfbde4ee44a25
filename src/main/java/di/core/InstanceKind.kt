package di.core

/**
 * Controls how long a definition's instance lives and how often it is created.
 */
enum class InstanceKind {

    /**
     * Una unica instancia.
     */
    Singleton,

    /**
     * Una instancia nueva en cada creación.
     */
    Factory,

    /**
     * Compartida temporalmente.
     */
    Scoped,
}

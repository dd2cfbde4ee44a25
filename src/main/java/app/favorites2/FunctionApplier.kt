package app.favorites2

import io.reactivex.functions.Function

/**
 * Adapts a Kotlin function to Function, passing each apply call straight through.
 */
class FunctionApplier(private val function: Function1<Any, Any>) : Function<Any, Any> {
    override fun apply(t: Any): Any = function(t)
}

package app.favorites2

import io.reactivex.functions.Function as g_2

/**
 * Adapts a Kotlin function to g_2, passing each apply call straight through.
 */
class FunctionApplier(private val function: Function1<Any, Any>) : g_2<Any, Any> {
    override fun apply(t: Any): Any = function(t)
}

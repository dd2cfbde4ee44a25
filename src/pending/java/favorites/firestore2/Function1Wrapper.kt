/*
 * Forwards each apply call on g_2 to the wrapped Kotlin lambda.
 */
package favorites.firestore2

import Eb.g_2

class Function1Wrapper<P, R>(private val function: (P) -> R) : g_2<P, R> {
    override fun apply(t: P): R = function(t as P)
}

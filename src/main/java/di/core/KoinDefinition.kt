package di.core

import Vc.a_2

/**
 * Asocia una fábrica [Tc.c_2] con su módulo
 */
data class KoinDefinition<R>(
    val module: a_2,
    val factory: Tc.c_2<R>
)

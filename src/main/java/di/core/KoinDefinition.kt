package di.core

import org.koin.core.module.Module as a_2
import org.koin.core.instance.InstanceFactory as c_2

/**
 * Asocia una fábrica [Tc.c_2] con su módulo
 */
data class KoinDefinition<R>(
    val module: a_2,
    val factory: c_2<R>
)

package di.core

import org.koin.core.module.Module
import org.koin.core.instance.InstanceFactory

/**
 * Asocia una fábrica [InstanceFactory] con su módulo
 */
data class KoinDefinition<R>(
    val module: Module,
    val factory: InstanceFactory<R>
)

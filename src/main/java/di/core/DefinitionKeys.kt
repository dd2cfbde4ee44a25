package di.core

import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName
import kotlin.reflect.KClass

/**
 * Crea la clave de una definición de Koin
 */
fun createKey(
    clazz: KClass<*>,
    typeQualifier: Qualifier?,
    scopeQualifier: Qualifier
): String {
    // Without a type qualifier the middle segment is empty, so the key still has three parts.
    val qName = typeQualifier?.value ?: ""
    return "${clazz.getFullName()}:$qName:$scopeQualifier"
}

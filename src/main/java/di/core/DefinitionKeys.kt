package di.core

import org.koin.core.qualifier.Qualifier as a_2
import org.koin.ext.getFullName as a
import kotlin.reflect.KClass

/**
 * Crea la clave de una definición de Koin
 */
fun createKey(
    clazz: KClass<*>,
    typeQualifier: a_2?,
    scopeQualifier: a_2
): String {
    // Without a type qualifier the middle segment is empty, so the key still has three parts.
    val qName = typeQualifier?.value ?: ""
    return "${clazz.a()}:$qName:$scopeQualifier"
}

@file:OptIn(KoinInternalApi::class)

package fenrezo

import di.core.createKey
import di.core.KoinDefinition as InstanceDefinition
import org.koin.core.annotation.KoinInternalApi
import kotlin.reflect.KClass

/**
 * Bind another type to this instance defined in a module.
 */
infix fun <S : Any> InstanceDefinition<out S>.bind(
    clazz: KClass<S>
): InstanceDefinition<out S> {
    // Adds clazz to the types the definition answers to.
    factory.beanDefinition.secondaryTypes = factory.beanDefinition.secondaryTypes + clazz
    // The key reuses the definition's qualifier and scopeQualifier, so a lookup by clazz under
    // them finds the same factory.
    val key = createKey(clazz, factory.beanDefinition.qualifier, factory.beanDefinition.scopeQualifier)
    module.mappings[key] = factory
    return this
}

/**
 * Bind other types to this instance defined in a module.
 */
infix fun InstanceDefinition<*>.bindAll(
    classes: Array<KClass<*>>
): InstanceDefinition<*> {
    // Every class gets its own mapping to the one shared factory.
    factory.beanDefinition.secondaryTypes = factory.beanDefinition.secondaryTypes + classes
    classes.forEach {
        val key = createKey(it, factory.beanDefinition.qualifier, factory.beanDefinition.scopeQualifier)
        module.mappings[key] = factory
    }
    return this
}

package fenrezo

import di.core.DefinitionKeys
import di.core.InstanceDefinition
import kotlin.reflect.KClass

/**
 * Bind another type to this instance defined in a module.
 */
infix fun <S : Any> InstanceDefinition<out S>.bind(
    clazz: KClass<S>
): InstanceDefinition<out S> {
    // Adds clazz to the types the definition answers to.
    factory.definition.secondaryTypes = factory.definition.secondaryTypes + clazz
    // The key reuses the definition's qualifier and scopeQualifier, so a lookup by clazz under
    // them finds the same factory.
    val key = DefinitionKeys.createKey(clazz, factory.definition.qualifier, factory.definition.scopeQualifier)
    module.saveMapping(key, factory)
    return this
}

/**
 * Bind other types to this instance defined in a module.
 */
infix fun InstanceDefinition<*>.bindAll(
    classes: Array<KClass<*>>
): InstanceDefinition<*> {
    // Every class gets its own mapping to the one shared factory.
    factory.definition.secondaryTypes = factory.definition.secondaryTypes + classes
    classes.forEach {
        val key = DefinitionKeys.createKey(it, factory.definition.qualifier, factory.definition.scopeQualifier)
        module.saveMapping(key, factory)
    }
    return this
}

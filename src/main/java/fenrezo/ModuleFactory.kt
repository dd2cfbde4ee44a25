package fenrezo

import org.koin.core.module.Module

/**
 * This function returns a [Module] instance with the given configuration.
 * [createdAtStart] is passed to the new module.
 * [moduleDeclaration] is applied to the new module before it is returned.
 */

fun createModule(
    createdAtStart: Boolean = false,
    moduleDeclaration: Module.() -> Unit
): Module {
    // moduleDeclaration runs with the new module as receiver before it is returned.
    return Module(createdAtStart).apply(moduleDeclaration)
}

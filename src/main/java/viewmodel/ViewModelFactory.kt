/*
 * Lets the Android lifecycle library obtain ViewModels from a Koin scope rather than by calling
 * their constructors.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.viewmodel.factory.AndroidParametersHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/**
 * Koin ViewModel Factory
 */
class ViewModelFactory(
    private val kClass: KClass<out ViewModel>,
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val params: (() -> ParametersHolder)?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Wraps the optional params lambda together with the extras given to create, so the Koin
        // definition receives both.
        val androidParams = AndroidParametersHolder(params, extras)
        // Looked up by kClass and qualifier, not by modelClass.
        return scope.get(kClass, qualifier) {
            androidParams
        }
    }
}

/*
 * Inflates the fragment's view through the binding class's own inflate function, found by
 * reflection, and keeps the binding only while the view exists.
 */
package com.alrofen.transit.shared.lib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredFunctions

/**
 * Fragment whose view comes from a binding created through the "inflate" function of the given binding class.
 */
abstract class ViewBindingFragment<T : ViewBinding>(private val kClass: KClass<in T>): Fragment() {

	private var binding: T? = null

	private fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): T {
		// Picks the declared function named inflate with three parameters and calls it with
		// attachToParent false, leaving attachment of the root to the container.
		return kClass.declaredFunctions
			.find { it.name == "inflate" && it.parameters.size == 3}
			?.call(inflater, container, false) as T
	}

	/**
	 * Throws outside the span between onCreateView and onDestroyView, since the binding is null
	 * then.
	 */
	protected fun getBinding(): T = binding!!

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = inflateBinding(layoutInflater, container)
		return getBinding().root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		this.binding = null
	}

}

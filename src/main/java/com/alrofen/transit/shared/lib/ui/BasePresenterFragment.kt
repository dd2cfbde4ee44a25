/*
 * Drives a required presenter from fragment lifecycle callbacks: onPause stops it and onDestroy
 * destroys it. Every resume but the first starts it, while the first calls onFirstResume instead.
 */
package com.alrofen.transit.shared.lib.ui

import androidx.fragment.app.Fragment
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

/**
 * Base class for fragments with a presenter.
 */
abstract class BasePresenterFragment : Fragment() {

	private var firstResumePending = true

	override fun onDestroy() {
		super.onDestroy()
		getPresenter().destroy()
	}

	override fun onPause() {
		super.onPause()
		getPresenter().onStop()
	}

	override fun onResume() {
		super.onResume()

		if (firstResumePending) {
			firstResumePending = false
			onFirstResume()
		} else {
			getPresenter().onStart()
		}
	}

	abstract fun getPresenter(): BasePresenter

	abstract fun onFirstResume()
}

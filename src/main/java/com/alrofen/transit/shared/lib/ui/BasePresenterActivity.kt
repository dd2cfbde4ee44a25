/*
 * Ties an optional presenter to the activity lifecycle: pausing stops it, destroying destroys it,
 * and resuming starts it again, except on the first resume, which calls onFirstResume instead.
 */
package com.alrofen.transit.shared.lib.ui

import androidx.appcompat.app.AppCompatActivity
import com.alrofen.transit.shared.mvp.presenter.BasePresenter

/**
 * Base class for activities with a presenter.
 */
@Deprecated("Will be removed when the app fully migrates to Voyager")
abstract class BasePresenterActivity : AppCompatActivity() {

	/**
	 * The flag lives on the instance, so a recreated activity runs onFirstResume again.
	 */
	private var firstResumePending = true

	override fun onDestroy() {
		super.onDestroy()
		getPresenter()?.destroy()
	}

	override fun onPause() {
		super.onPause()
		getPresenter()?.onStop()
	}

	override fun onResume() {
		super.onResume()

		if (firstResumePending) {
			firstResumePending = false
			onFirstResume()
		} else {
			getPresenter()?.onStart()
		}
	}

	abstract fun getPresenter(): BasePresenter?

	abstract fun onFirstResume()
}

/*
 * Hosts a consent notice bottom sheet in a window that takes no touches. It either shows a new
 * GdprNoticeBottomSheet2 or re-shows one the fragment manager already holds under a fixed tag.
 * When the sheet reports completion, the activity notifies the injected consent provider, if it is
 * a FirestoreConsentRepository, and then finishes.
 */
package com.alrofen.gdpr.lib.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import consent.FirestoreConsentRepository
import consent.ConsentManager
import logging.Logger2
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

@Deprecated("")
class GdprAskActivity : AppCompatActivity(), GdprNoticeBottomSheet2.ICompletionListener {

    /**
     * Resolved lazily by Koin under this qualifier, so the lookup happens on first use. The casts
     * in onCompleted and onPause make those calls no-ops for other ConsentManager types.
     */
    private val provider: ConsentManager by inject(named("GDPR_REMOTE_PROVIDER"))

    companion object {
        // Shared by both branches of showNoticeFragment, so a sheet restored after recreation is
        // found by this tag instead of a second one being added.
        private const val NOTICE_TAG = "gdprNotice"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This window takes no touch events; touches pass to the window behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        Logger2.log("GdprAskActivity created")
        showNoticeFragment()
    }

    private fun showNoticeFragment() {
        // если уже был Fragment, то просто показываем его
        var fragment = supportFragmentManager.findFragmentByTag(NOTICE_TAG)
        // Null on first creation. After a configuration change, the fragment manager restores the
        // earlier sheet, and the else branch reuses it.
        if (fragment == null) {
            Logger2.log("gdprNotice Fragment is null")
            fragment = GdprNoticeBottomSheet2.Factory.newInstance()
            val fm = supportFragmentManager
            fragment.show(fm, NOTICE_TAG)
        } else {
            Logger2.log("reusing fragment")
            val fm = supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.show(fragment)
            transaction.commit()
        }
    }

    /**
     * The repository is notified before finish(), so the onPause that follows sees isFinishing and
     * clears its observer.
     */
    override fun onCompleted() {
        (provider as? FirestoreConsentRepository)?.onNoticeCompleted()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("onDestroy GdprAskActivity")
    }

    override fun onPause() {
        super.onPause()
        Logger2.log("onPause GdprAskActivity")
        // The observer is cleared only when finishing, so a pause for rotation or backgrounding
        // keeps it attached.
        if (isFinishing) {
            (provider as? FirestoreConsentRepository)?.observer = null
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.log("onResume GdprAskActivity")
    }

}

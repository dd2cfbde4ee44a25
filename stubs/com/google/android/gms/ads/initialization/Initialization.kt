// Stand-in for the Google Mobile Ads SDK initialization callback types (see ../Ads.kt).
package com.google.android.gms.ads.initialization

/** Status handed to the completion listener; the stand-in has no adapters to report. */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView : WebView {
    /**
     * Only this two-argument constructor exists, so the view can be inflated from XML but not
     * created from a context alone.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(wrapContext(context), attrs) {}

    companion object {
        private fun wrapContext(context: Context): Context {
            // Below Android M, hand the WebView a context built on a fresh Configuration.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // API 23 and above pass the caller's context through unchanged.
                context.createConfigurationContext(Configuration())
            } else context
        }
    }
}

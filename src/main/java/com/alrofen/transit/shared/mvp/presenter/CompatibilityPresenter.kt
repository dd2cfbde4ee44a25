/*
 * Holds a CompatibilityView and a LegacyStoreContract and defines no behaviour of its own.
 */
package com.alrofen.transit.shared.mvp.presenter

import app.transit.data.LegacyStoreContract

class CompatibilityPresenter(
    private val view: CompatibilityView,
    private val compatibility: LegacyStoreContract
) {
    interface CompatibilityView
}

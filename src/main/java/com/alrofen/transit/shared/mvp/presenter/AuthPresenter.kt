package com.alrofen.transit.shared.mvp.presenter

import app.transit.data.Authenticator

/**
 * Holds the view and Authenticator and defines no behaviour of its own.
 */
class AuthPresenter(
    private val view: AuthView,
    private val authenticator: Authenticator
) {
    interface AuthView
}

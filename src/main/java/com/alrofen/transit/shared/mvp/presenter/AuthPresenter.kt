package com.alrofen.transit.shared.mvp.presenter

import app.transit.data.Authenticator as Authenticator2

/**
 * Holds the view and Authenticator2 and defines no behaviour of its own.
 */
class AuthPresenter(
    private val view: AuthView,
    private val authenticator: Authenticator2
) {
    interface AuthView
}

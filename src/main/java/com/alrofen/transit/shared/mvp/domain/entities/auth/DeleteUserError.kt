/*
 * Sealed error outcomes of deleting a user, each passing its optional message to the base
 * property.
 */
package com.alrofen.transit.shared.mvp.domain.entities.auth

sealed class DeleteUserError(val message: String?) {
    data class InvalidUser(val m: String?) : DeleteUserError(m)
    data class LoginRequired(val m: String?) : DeleteUserError(m)
    data class DeleteGenericError(val m: String?) : DeleteUserError(m)
}

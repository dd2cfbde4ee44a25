package com.alrofen.transit.shared.mvp.domain.entities

/**
 * Outcome of a data call: Success carries the data, Error the exception that stopped it.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}

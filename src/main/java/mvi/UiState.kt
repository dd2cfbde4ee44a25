package mvi

/** Marks the state type a [BaseViewModel] publishes. */
interface UiState

package mvi

/** Marks the one-shot event type a [BaseViewModel] sends. */
interface UiEvent

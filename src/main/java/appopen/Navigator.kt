package appopen

/**
 * Told when the loading screen has handed over to the main screen.
 */
interface Navigator {
    fun onLoadingFinished()
}

package navigation

/** Takes a deep link's text and opens the screen it names. */
interface DeepLinkReceiver {
    fun handleDeepLink(deepLinkText: String)
}

/*
 * Parses a deep link URL and routes it to Navigator screens by its path segments.
 */
package ads2

import navigation.DeepLinkReceiver
import navigation.Navigator
import okhttp3.HttpUrl.Companion.toHttpUrl

class DeepLinkHandler(private val navigator: Navigator): DeepLinkReceiver {
    override fun handleDeepLink(deepLinkText: String) {
        // toHttpUrl throws IllegalArgumentException for text that is not a valid http or https
        // URL.
        val url = deepLinkText.toHttpUrl()

        if (url.host != "deeplinks.example") {
            throw IllegalArgumentException("Can't handle unknown deeplink: $url")
        }

        if (url.pathSize == 1) {
            // A single segment outside these four names is ignored.
            when (url.pathSegments[0]) {
                "tram" -> navigator.openTram()
                "bus" -> navigator.openBus()
                "bike" -> navigator.openBike()
                "lorlazo" -> navigator.openLorlazo()
            }
        } else if (url.pathSize == 3 &&
            url.pathSegments[0] == "bus" &&
            url.pathSegments[1] == "stop") {
            // For example, a path bus/stop/42 opens stop "42".
            navigator.openBusStop(url.pathSegments[2])
        }
    }

    companion object
}

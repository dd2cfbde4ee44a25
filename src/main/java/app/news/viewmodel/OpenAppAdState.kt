/*
 * The states of the open-app-ad screen; both ready states carry the news slug to go on with.
 */
package app.news.viewmodel

internal sealed class OpenAppAdState {
    internal object Loading : OpenAppAdState()
    internal data class Ready(val slug:String) : OpenAppAdState()
    internal data class ReadyWithOpenAd(val slug: String) : OpenAppAdState()
}

package navigation

/**
 * Opens the screens a TelsaRen list or map asks for; built per Context, which starts them.
 */
interface ContextBoundStore {

    sealed class NavigationEvent {
        data class StopSelected(val stopId: String) : NavigationEvent()
        data class OpenLine(val lineId: String) : NavigationEvent()
        data class ShowStopDetails(val stopId: String) : NavigationEvent()
    }

    fun navigate(event: NavigationEvent)

    fun handle(event: NavigationEvent) = navigate(event)
}

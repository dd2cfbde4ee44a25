package home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.home.Destination
import app.transit.data.Authenticator
import app.transit.data.PlayServicesAvailability
import app.transit.data.PlayServicesAvailability.Status
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import result.Err
import result.Ok

/**
 * Decides where the loading screen goes: home once Play Services are available, otherwise the
 * dialog that says whether they can be installed. A first start signs in as a guest.
 */
class LoadingViewModel(
    private val playServices: PlayServicesAvailability,
    private val authenticator: Authenticator,
) : ViewModel() {

    private val _state = MutableStateFlow<Destination>(Destination.Welcome)

    val state: StateFlow<Destination>
        get() = _state

    init {
        viewModelScope.launch {
            if (!authenticator.isSignedIn()) {
                authenticator.signInAnonymously()
            }
            _state.value = when (val result = playServices.checkPlayServices()) {
                is Ok -> Destination.Home
                is Err -> when (result.error) {
                    Status.Unavailable.Recoverable -> Destination.Auth.LoginScreen
                    Status.Unavailable.Unrecoverable -> Destination.Auth.ForgotPasswordScreen
                }
            }
        }
    }
}

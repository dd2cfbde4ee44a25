/*
 * Exposes sign-in status as one StateFlow and one-off navigation events as a second StateFlow for
 * the screen to observe. Status starts at Loading and is then driven by the user flow collected in
 * init, which runs in viewModelScope until the view model is cleared. signIn itself only sets
 * Loading and, on failure, SignedOut. The click handlers just publish events and never touch the
 * status.
 */
package app.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.transit.data.Authenticator

import com.alrofen.transit.shared.mvp.domain.entities.User

import logging.Logger

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import mvi.Event

import result.Err
import result.Ok

class AuthViewModel(
    private val authenticator: Authenticator
) : ViewModel() {

    /**
     * Loading is both the initial value and what signIn shows while the account request runs.
     */
    sealed class AuthState {
        object SignedOut : AuthState()
        object Loading : AuthState()
        data class UserSignedIn(val user: User) : AuthState()
    }

    private val _state = MutableStateFlow<AuthState>(AuthState.Loading)

    val state: StateFlow<AuthState>
        get() = _state

    sealed class AuthEvent {
        object ContinueAsGuest : AuthEvent()
        object Login : AuthEvent()
        object ForgotPassword : AuthEvent()
        object Register : AuthEvent()
        object Retry : AuthEvent()
        object SignOut : AuthEvent()
    }

    /**
     * Holds only the latest event, so a new event replaces one that has not been read yet; null
     * means no event has been sent.
     */
    private val _events = MutableStateFlow<Event<AuthEvent>?>(null)
    val events: StateFlow<Event<AuthEvent>?>
        get() = _events

    init {
        viewModelScope.launch {
            // Null users are skipped and the state stays as it was, for example still Loading at
            // start. Anonymous users count as signed out.
            authenticator.getUserFlow().collect { user ->
                user?.let {

                    if (user.isAnonymous) {
                        Logger.log("User is anonymous")
                        _state.value = AuthState.SignedOut
                    } else {
                        Logger.log("User is ${user.email}")
                        _state.value = AuthState.UserSignedIn(user)
                    }

                }
            }

        }
    }

    fun signIn() {
        viewModelScope.launch {
            _state.value = AuthState.Loading
            val result = authenticator.signInOrLinkGoogleAccount()
            when (result) {
                is Ok -> {
                    Logger.log("Successfully signed in as ${result.value.email}")
                }
                is Err -> {
                    Logger.log(result.error)

                    // Failure resets the state to SignedOut and also emits ContinueAsGuest, so the
                    // screen moves on without the user choosing.
                    _state.value = AuthState.SignedOut

                    // immediately continue as guest
                    _events.value = Event(AuthEvent.ContinueAsGuest)
                }
            }
        }
    }

    fun onRegisterClicked() {
        _events.value = Event(AuthEvent.Register)
    }

    fun onForgotPasswordClicked() {
        _events.value = Event(AuthEvent.ForgotPassword)
    }

    fun onLoginClicked() {
        _events.value = Event(AuthEvent.Login)
    }

    fun onRetryClicked() {
        _events.value = Event(AuthEvent.Retry)
    }

    fun onLoginRequested() {
        _events.value = Event(AuthEvent.Login)
    }

    fun onSignOutClicked() {
        _events.value = Event(AuthEvent.SignOut)
    }

    fun onGuestClicked() {
        _events.value = Event(AuthEvent.Login)
    }

    fun onActionClicked() {
        _events.value = Event(AuthEvent.ForgotPassword)
    }
}

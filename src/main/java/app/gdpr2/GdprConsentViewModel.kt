package app.gdpr2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import domain.ConsentManager
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import result.Ok

/**
 * Privacy settings of the signed-in user: usage statistics (app consent) and personalised ads
 * (third-party consent, "marketing"). The switches only change the pending choice; the choice is
 * saved when the accept dialog is confirmed. The user id is the text shown on the screen.
 */
class GdprConsentViewModel(
    private val authenticator: Authenticator,
    private val consentManager: ConsentManager,
) : ViewModel() {

    sealed class State {
        object Loading : State()
        data class Loaded(val marketingEnabled: Boolean, val text: String) : State()
    }

    sealed class Event {
        data class OpenUrl(val url: String) : Event()
        data class OpenLink(val url: String) : Event()
        object ShowAcceptDialog : Event()
        object ShowDeleteDialog : Event()
        object ClearAppData : Event()
        object ShowError : Event()
    }

    private val _state = MutableLiveData<State>(State.Loading)
    val state: LiveData<State>
        get() = _state

    private val _events = MutableLiveData<mvi.Event<Event>>()
    val events: LiveData<mvi.Event<Event>>
        get() = _events

    private val disposables = CompositeDisposable()

    private var uid: String? = null
    private var analyticsConsent = true
    private var marketingConsent = false

    init {
        viewModelScope.launch {
            // Consent is stored per user, so an anonymous user is made when nobody is signed in.
            val id = if (authenticator.isSignedIn()) {
                authenticator.getUid()
            } else {
                (authenticator.signInAnonymously() as? Ok)?.value?.uid
            }
            if (id == null) {
                send(Event.ShowError)
                return@launch
            }
            uid = id
            marketingConsent = consentManager.retrieveUserConsentData(id).thirdPartyConsent
            _state.value = State.Loaded(marketingConsent, id)
        }
    }

    private fun send(event: Event) {
        _events.value = mvi.Event(event)
    }

    fun setAnalyticsConsent(enabled: Boolean) {
        analyticsConsent = enabled
    }

    fun setMarketingConsent(enabled: Boolean) {
        marketingConsent = enabled
    }

    fun confirm() {
        send(Event.ShowAcceptDialog)
    }

    fun cancel() {
        send(Event.ShowDeleteDialog)
    }

    fun acceptDialogConfirmed() {
        save(analyticsConsent, marketingConsent)
    }

    fun revokeConsent() {
        save(false, false)
    }

    private fun save(appConsent: Boolean, thirdPartyConsent: Boolean) {
        val id = uid ?: return send(Event.ShowError)
        disposables.add(
            consentManager.saveConsent(id, appConsent, thirdPartyConsent).subscribe(
                { _state.value = State.Loaded(thirdPartyConsent, id) },
                { send(Event.ShowError) }
            )
        )
    }

    /**
     * Records the deletion request, deletes the account and then asks the screen to clear the
     * app's data.
     */
    fun deleteUserData() {
        val id = uid ?: return send(Event.ShowError)
        viewModelScope.launch {
            if (consentManager.saveTimestampWithTimeout(id) is Ok && authenticator.deleteUser() is Ok) {
                send(Event.ClearAppData)
            } else {
                send(Event.ShowError)
            }
        }
    }

    override fun onCleared() {
        disposables.clear()
    }
}

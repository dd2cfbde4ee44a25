/*
 * Drives a consent notice screen. The user must confirm reading before checkConsentState or
 * acceptConsent does anything, and each outcome is published as an Event in a StateFlow that the
 * UI observes. State holds two flags, and once checkConsentState sets the admin flag,
 * acceptConsent switches from direct to indirect acceptance. Consent calls run in viewModelScope
 * and log analytics on each branch.
 */
package app.gdpr2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.consent.ConsentManager
import app.transit.data.Authenticator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mvi.Event

class GdprViewModel(
	private val urlPrivacyPolicy: String,
	private val urlTermsOfUse: String,
	private val gdprProvider: ConsentManager,
	private val authenticator: Authenticator,
) : ViewModel() {

	init {
		Analytics.log("gdpr_show_notice")
	}

	data class State(
		val userConfirmedRead: Boolean = false,
		val userHasAlreadyPressedAdmin: Boolean = false
	)

	sealed class GdprUiEvent {
		object ConfirmReadRequired : GdprUiEvent()
		object Completed : GdprUiEvent()
		object Accepted : GdprUiEvent()
		data class ShowPrivacyPolicy(val url: String) : GdprUiEvent()
		data class ShowTermsOfUse(val url: String) : GdprUiEvent()
	}

	private val mutableState = MutableStateFlow(State())
	val state: StateFlow<State> = mutableState.asStateFlow()

	/**
	 * Starts as null, so observers see no event until the first action.
	 */
	private val mutableEvents = MutableStateFlow<Event<GdprUiEvent>?>(null)
	val events: StateFlow<Event<GdprUiEvent>?> = mutableEvents.asStateFlow()

	fun confirmRead() {
		mutableState.update { it.copy(userConfirmedRead = true) }
	}

	/**
	 * Clears only the read confirmation. userHasAlreadyPressedAdmin stays set, so a later
	 * acceptance still takes the indirect path.
	 */
	fun resetState() {
		mutableState.update {
			it.copy(
				userConfirmedRead = false,
			)
		}
	}

	fun checkConsentState() {
		viewModelScope.launch {
			if (!state.value.userConfirmedRead) {
				Analytics.log("gdpr_show_confirm_read")
				mutableEvents.update { Event(GdprUiEvent.ConfirmReadRequired) }
				return@launch
			}
			Analytics.log("gdpr_admin")
			// The flag is set before updateConsent runs, so repeat presses skip that call. If
			// updateConsent throws, Completed is not emitted.
			if (!state.value.userHasAlreadyPressedAdmin) {
				mutableState.update { it.copy(userHasAlreadyPressedAdmin = true) }
				val notifyMarketing = true
				gdprProvider.updateConsent(authenticator.getAccessToken(), notifyMarketing)
			}
			mutableEvents.update { Event(GdprUiEvent.Completed) }
		}
	}

	fun acceptConsent() {
		viewModelScope.launch {
			if (!state.value.userConfirmedRead) {
				Analytics.log("gdpr_show_confirm_read")
				mutableEvents.update { Event(GdprUiEvent.ConfirmReadRequired) }
				return@launch
			}
			// For example, confirmRead followed by acceptConsent calls acceptDirectly.
			// confirmRead, then checkConsentState, then acceptConsent calls acceptIndirectly.
			if (!state.value.userHasAlreadyPressedAdmin) {
				gdprProvider.acceptDirectly(authenticator.getAccessToken())
				Analytics.log("gdpr_direct_aceptation")
			} else {
				gdprProvider.acceptIndirectly(authenticator.getAccessToken())
				Analytics.log("gdpr_indirect_aceptation")
			}
			mutableEvents.update { Event(GdprUiEvent.Accepted) }
		}
	}

	fun showPrivacyPolicy() {
		Analytics.log("gdpr_show_privacy")
		mutableEvents.update { Event(GdprUiEvent.ShowPrivacyPolicy(urlPrivacyPolicy)) }
	}

	fun showTermsOfUse() {
		Analytics.log("gdpr_show_terms")
		mutableEvents.update { Event(GdprUiEvent.ShowTermsOfUse(urlTermsOfUse)) }
	}
}

/*
 * Holds an older LiveData version of the consent notice logic, keeping its flags in plain fields.
 * Both actions require confirmRead first and otherwise emit ConfirmReadRequired. Here
 * checkConsentState performs the direct or indirect acceptance and emits Completed. acceptConsent
 * sets the admin flag, updates consent with marketing notification and emits Accepted.
 */
package app.gdpr2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.consent.ConsentManager
import app.transit.data.Authenticator
import kotlinx.coroutines.launch
import mvi.Event

@Deprecated("")
class LegacyGdprViewModel(
	private val urlPrivacyPolicy: String,
	private val gdprProvider: ConsentManager,
	private val authenticator: Authenticator,
) : ViewModel() {

	init {
		Analytics.log("gdpr_show_notice")
	}

	/**
	 * These are plain vars, not observable state. They are read and written on the main thread
	 * from viewModelScope coroutines.
	 */
	private var userConfirmedRead: Boolean = false
	private var userHasAlreadyPressedAdmin: Boolean = false

	fun confirmRead() {
		userConfirmedRead = true
	}

	fun resetConfirmRead() {
		userConfirmedRead = false
	}

	sealed class LegacyGdprEvent {
		object ConfirmReadRequired : LegacyGdprEvent()
		object Completed : LegacyGdprEvent()
		object Accepted : LegacyGdprEvent()
		data class ShowPrivacyPolicy(val url: String) : LegacyGdprEvent()
	}

	private val events = MutableLiveData<Event<LegacyGdprEvent>>()

	fun getEvents(): LiveData<Event<LegacyGdprEvent>> = events

	fun checkConsentState() {
		viewModelScope.launch {
			if (!userConfirmedRead) {
				Analytics.log("gdpr_show_confirm_read")
				events.value = Event(LegacyGdprEvent.ConfirmReadRequired)
				return@launch
			}
			// The admin flag is set only in acceptConsent, so this takes the indirect path only
			// after acceptConsent has run once.
			if (!userHasAlreadyPressedAdmin) {
				gdprProvider.acceptDirectly(authenticator.getAccessToken())
				Analytics.log("gdpr_direct_aceptation")
			} else {
				gdprProvider.acceptIndirectly(authenticator.getAccessToken())
				Analytics.log("gdpr_indirect_aceptation")
			}
			events.value = (Event(LegacyGdprEvent.Completed))
		}
	}

	fun acceptConsent() {
		viewModelScope.launch {
			if (!userConfirmedRead) {
				Analytics.log("gdpr_show_confirm_read")
				events.value = Event(LegacyGdprEvent.ConfirmReadRequired)
				return@launch
			}
			Analytics.log("gdpr_admin")
			if (!userHasAlreadyPressedAdmin) {
				// Set before updateConsent runs, so later calls skip the update even if this call
				// failed.
				userHasAlreadyPressedAdmin = true
				val notifyMarketing = true
				gdprProvider.updateConsent(authenticator.getAccessToken(), notifyMarketing)
			}
			events.value = (Event(LegacyGdprEvent.Accepted))
		}
	}

	fun showPrivacyPolicy() {
		Analytics.log("gdpr_show_privacy")
		events.value = (Event(LegacyGdprEvent.ShowPrivacyPolicy(urlPrivacyPolicy)))
	}
}

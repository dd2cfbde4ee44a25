/*
 * Drives a subscription paywall screen by loading the store offering and the customer's
 * entitlements, then publishing Loading, Error, purchasable packages or the current subscription
 * through uiState. One-shot actions, such as starting a purchase or showing a message, go out
 * separately through actionEvents, each wrapped in an Event. Loading starts in init and runs again
 * from retry, refresh, reloadState, the purchase callbacks and after a restore. The emit methods
 * read the packages and entitlement cached by a finished load, so they depend on that load having
 * completed.
 */
package app.paywall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.BenefitsProvider
import app.channel.ChannelTransform
import app.channel.ClosedSignal
import app.transit.data.Authenticator
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mvi.Event
import result.Err
import result.Ok
import result.Result2 as Result
import purchases.LinkResult
import purchases.PurchaseRepository

class SubscriptionViewModel(
    private val purchasesProvider: PurchaseRepository,
    private val authenticator: Authenticator,
    private val benefitsProvider: BenefitsProvider,
) : ViewModel() {

    /**
     * Actions the screen handles once each, delivered through actionEvents rather than kept as
     * screen state.
     */
    sealed class PurchaseAction {
        data class AdminSubscription(val selectedSkuId: String?) : PurchaseAction()
        data class InitPurchase(val selectedPackage: Package): PurchaseAction()
        data class ShowAppInGooglePlayWithConsent(val companyApp: CompanyApp) : PurchaseAction()
        object ClearMessage : PurchaseAction()
        object DismissMessage : PurchaseAction()
        data class ShowLinkSubscriptionResultMessage(val result: LinkResult) : PurchaseAction()
    }


    /**
     * Screen states published through uiState; Loading is both the initial value and the value set
     * at the start of every load.
     */
    sealed class PurchaseState {
        data class AvailablePackagesAndBenefits(
            val nonAnnualPackage: Package,
            val annualPackage: Package,
            val appBenefits: List<CompanyApp>,
            val benefitsProviderApps: List<CompanyApp>
        ) : PurchaseState()

        data class CurrentPurchaseStatusAndBenefits(
            val entitlementInfo: EntitlementInfo,
            val appBenefits: List<CompanyApp>,
        ) : PurchaseState()

        object Error : PurchaseState()

        object Loading : PurchaseState()
    }

    /**
     * Written only by a load that finds no active entitlement; the purchase emitters read these
     * with a non-null assertion.
     */
    private var annualPackage: Package? = null
    private var nonAnnualPackage: Package? = null
    /**
     * Set only when the customer has an active entitlement; until then emitActiveSku sends a null
     * product identifier.
     */
    private var activeEntitlement: EntitlementInfo? = null
    private val uiState: MutableStateFlow<PurchaseState> = MutableStateFlow(PurchaseState.Loading)

    // Starts empty; every emitted action is wrapped in an [Event]
    private val actionEvents = MutableStateFlow<Event<PurchaseAction>?>(null)

    init {
        loadSubscriptionState()
    }

    companion object

    /**
     * Fetches the current [Offering] and the [CustomerInfo] in parallel on [Dispatchers.IO]
     */
    private suspend fun loadOfferingAndCustomerInfo(): Result<Pair<Offering,CustomerInfo>, String> = withContext(Dispatchers.IO) {
        // Assigned as the first step inside coroutineScope, before either fetch starts, so the
        // catch block can read it.
        lateinit var receiver: ChannelTransform<String>
        try {
            coroutineScope {
                receiver = ChannelTransform(coroutineContext)
                val offeringDeferred = receiver.async {
                    with(receiver) { purchasesProvider.fetchOffering().transform() }
                }
                val customerInfoDeferred = receiver.async {
                    with(receiver) { purchasesProvider.fetchCustomerInfo().transform() }
                }
                // Both fetches run concurrently, and the pair is built only after each deferred
                // has completed.
                Ok(Pair(offeringDeferred.await(),customerInfoDeferred.await()))
            }
        } catch (closedSignal: ClosedSignal) {
            // A failed fetch closes the receiver, which holds the failed result
            receiver.internalError
        }
    }

    private fun loadSubscriptionState() {
        this.viewModelScope.launch {
            uiState.value = PurchaseState.Loading
            // Runs alongside the fetch, so Loading lasts whichever is longer, the fetch or 1000
            // ms: a 300 ms fetch still shows Loading for 1000 ms, while a 1500 ms fetch shows it
            // for about 1500 ms.
            val forcedWaitDeferred = async { delay(1000) }
            val offeringCustomerInfoResult = loadOfferingAndCustomerInfo()
            // Keeps the loading state visible for at least 1000 ms
            forcedWaitDeferred.await()
            if(offeringCustomerInfoResult is Ok) {
                val (offering, customerInfo) = offeringCustomerInfoResult.value
                // No active entitlement means the user can still buy, so the packages are shown;
                // otherwise the current subscription is shown.
                if (customerInfo.entitlements.active.isEmpty()) {
                    // When user is not subscribed we get the offering
                    annualPackage = offering.annual
                    // Picks the first available non-annual package: monthly, then three-month, then six-month
                    nonAnnualPackage = offering.monthly ?: offering.threeMonth ?: offering.sixMonth
                    // Both a non-annual and an annual package are required, and missing either one
                    // gives the Error state instead of a partial screen.
                    if(nonAnnualPackage == null || annualPackage == null) {
                        Logger.error("nonAnnualPackage or annual package is null")
                        uiState.value = PurchaseState.Error
                    } else {
                        uiState.value = PurchaseState.AvailablePackagesAndBenefits(
                            nonAnnualPackage = nonAnnualPackage!!,
                            annualPackage = annualPackage!!,
                            appBenefits = benefitsProvider.appBenefits(),
                            benefitsProviderApps = benefitsProvider.benefitsProviderApps()
                        )
                    }
                } else {
                    // A user can have several active entitlements; pick the one that expires last
                    activeEntitlement = customerInfo.entitlements.active.values.reduce { acc, curr ->
                        if(acc.expirationDate != null && curr.expirationDate != null && curr.expirationDate!!.after(acc.expirationDate)) {
                            // The later date wins only when both dates are present; if either is
                            // null, the earlier pick is kept. Example: A expiring in March, then B
                            // in May, gives B, but if B had no date, A would stay.
                            curr
                        } else {
                            acc
                        }
                    }
                    // The non-null assertion holds because reduce over a non-empty collection
                    // always returns one of its elements.
                    uiState.value = PurchaseState.CurrentPurchaseStatusAndBenefits(
                        entitlementInfo = activeEntitlement!!,
                        appBenefits = benefitsProvider.appBenefits()
                    )
                }
            }

            if(offeringCustomerInfoResult is Err) {
                uiState.value = PurchaseState.Error
            }
        }

    }

    /**
     * Runs block when the user is signed out, or when signed in and the ID token fetch returns Ok;
     * a signed-in user whose token fetch fails gets no block and no signal. Block runs in a
     * launched coroutine, so it runs after this method returns.
     */
    private fun runIfAuthenticated(block: suspend ()->Unit) {
        viewModelScope.launch {
            if(!authenticator.isSignedIn()) {
                block()
            } else {
                val userResult = authenticator.fetchIdToken()
                if (userResult is Ok) {
                    block()
                }
            }
        }
    }

    fun getUiState(): StateFlow<PurchaseState> {
        return uiState
    }

    fun getActionEvents(): StateFlow<Event<PurchaseAction>?> {
        return actionEvents
    }

    /**
     * Each call starts a separate load coroutine; if loads overlap, the one that finishes last
     * decides the final uiState.
     */
    fun retry() {
        loadSubscriptionState()
    }

    fun onPurchaseSuccess() {
        loadSubscriptionState()
    }

    fun onPurchaseError() {
        loadSubscriptionState()
    }

    /**
     * Sends the product identifier of the entitlement chosen by the last load, or null when none
     * was found.
     */
    fun emitActiveSku() {
        this.actionEvents.value = Event(PurchaseAction.AdminSubscription(activeEntitlement?.productIdentifier))
    }

    fun emitAnnualPurchase() {
        runIfAuthenticated {
            actionEvents.value = Event(PurchaseAction.InitPurchase(annualPackage!!))
        }
    }

    fun emitShowAppInGooglePlay(companyApp: CompanyApp) {
        actionEvents.value = Event(PurchaseAction.ShowAppInGooglePlayWithConsent(companyApp))
    }

    /**
     * Behaves the same as emitAnnualPurchase, gating the same annual purchase action on
     * runIfAuthenticated.
     */
    fun emitAnnualPurchaseImmediately() {
        runIfAuthenticated {
            actionEvents.value = Event(PurchaseAction.InitPurchase(annualPackage!!))
        }
    }

    fun emitNonAnnualPurchase() {
        runIfAuthenticated {
            actionEvents.value = Event(PurchaseAction.InitPurchase(nonAnnualPackage!!))
        }
    }

    /**
     * The value is set from a launched coroutine, so it lands after this method returns rather
     * than synchronously.
     */
    fun emitClearMessage() {
        this.viewModelScope.launch {
            actionEvents.value = Event(PurchaseAction.ClearMessage)
        }
    }

    fun refresh() {
        loadSubscriptionState()
    }

    fun reloadState() {
        loadSubscriptionState()
    }

    /**
     * Loading is shown first, and the restore itself runs in a second coroutine started by
     * runIfAuthenticated.
     */
    fun restorePurchases() {
        this.viewModelScope.launch {
            uiState.value = PurchaseState.Loading
            runIfAuthenticated {
                val restoreResult = purchasesProvider.restorePurchases()
                if (restoreResult is Ok) {
                    actionEvents.value = Event(PurchaseAction.ShowLinkSubscriptionResultMessage(restoreResult.value))
                    loadSubscriptionState()
                }
                // A failed restore is logged and any message is dismissed, and the state is still
                // reloaded so the screen leaves Loading.
                if (restoreResult is Err) {
                    Logger.error(restoreResult.error)
                    actionEvents.value = Event(PurchaseAction.DismissMessage)
                    loadSubscriptionState()
                }
            }
        }
    }
}

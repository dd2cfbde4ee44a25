/*
 * Loads a subscription offering and the customer's purchase info in parallel, then publishes one
 * of four screen states through LiveData. Construction triggers refresh, which shows loading for
 * at least one second while both fetches run off the main thread. With no active entitlement it
 * offers an annual package and a shorter one; otherwise it reports the active entitlement expiring
 * last.
 */
package app.paywall

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.transit.data.Authenticator
import result.Err
import result.Ok
import com.github.michaelbull.result.Result
import com.github.michaelbull.result.coroutines.binding.binding
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import mvi.Event
import purchases.PurchaseRepository

class PaywallViewModel(
    private val purchasesProvider: PurchaseRepository,
    private val authenticator: Authenticator,
) : ViewModel() {
    /**
     * Filled only when the customer has no active entitlement.
     */
    private var nonAnnualPackage: Package? = null
    private var annualPackage: Package? = null
    private var currentEntitlement: EntitlementInfo? = null
    private val state = MutableLiveData<PurchaseState>(PurchaseState.LoadingState)
    private val events = MutableLiveData<Event<Any>>()

    sealed class PurchaseState {
        data class AvailablePackages(
            val nonAnnualPackage: Package,
            val annualPackage: Package
        ) :
            PurchaseState()

        data class CurrentPurchaseStatus(val entitlementInfo: EntitlementInfo) : PurchaseState()
        object LoadingState : PurchaseState()
        object ErrorState : PurchaseState()
    }

    init {
        refresh()
    }

    private fun refresh() {
        state.value = PurchaseState.LoadingState
        viewModelScope.launch {
            // Started before the fetch so the delay and the network calls overlap: a 300 ms fetch
            // still shows loading for 1000 ms, while a 1500 ms fetch adds no extra wait.
            val minimumLoadingTimeJob = async { delay(1e3.toLong()) }

            val result = fetchPurchaseData()
            minimumLoadingTimeJob.await()

            if (result is Ok) {
                val (offering, customerInfo) = result.value
                if (customerInfo.entitlements.active.isEmpty()) {
                    annualPackage = offering.annual
                    // Falls back from monthly to three-month to six-month; if all are null, the
                    // error state below is shown.
                    nonAnnualPackage =
                        if (offering.monthly != null) offering.monthly!!
                        else if (offering.threeMonth != null) offering.threeMonth!!
                        else offering.sixMonth

                    val nonAnnual = nonAnnualPackage
                    val annual = annualPackage

                    if (nonAnnual != null && annual != null) {
                        state.value = PurchaseState.AvailablePackages(nonAnnual, annual)
                    } else {
                        Logger2.log("nonAnnualPackage or annual package is null")
                        state.value = PurchaseState.ErrorState
                    }
                } else {
                    // Pick the active entitlement that expires last
                    val activeEntitlements = customerInfo.entitlements.active.values
                    // The active map is non-empty here, so first() is safe as the seed. A later
                    // expiration replaces the pick, but a null date on either side keeps the
                    // current pick; entitlements expiring in 10, 30 and 20 days yield the 30-day
                    // one.
                    currentEntitlement = activeEntitlements.fold(activeEntitlements.first()) { latest, entitlement ->
                        if (latest.expirationDate == null || entitlement.expirationDate == null) latest
                        else if (entitlement.expirationDate!!.after(latest.expirationDate)) entitlement
                        else latest
                    }
                    state.value = PurchaseState.CurrentPurchaseStatus(currentEntitlement!!)
                }
            }
            // The delay was already awaited above, so this second await returns at once.
            if (result is Err) {
                minimumLoadingTimeJob.await()
                state.value = PurchaseState.ErrorState
            }
        }
    }

    /**
     * Both repository calls run concurrently on the IO dispatcher, and a failed bind in either
     * makes the whole result an Err carrying its message.
     */
    private suspend fun fetchPurchaseData(): Result<Pair<Offering, CustomerInfo>, String> = withContext(Dispatchers.IO) {
        binding {
            val offering = async {
                purchasesProvider.fetchOffering().bind()
            }
            val customerInfo =
                async { purchasesProvider.fetchCustomerInfo().bind() }

            Pair(offering.await(), customerInfo.await())
        }
    }

    companion object
}

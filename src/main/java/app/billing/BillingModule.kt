package app.billing

import app.paywall.SubscriptionViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import purchases.PurchaseRepository
import standin.billing.BillingStandIn

/**
 * Paid tier: the purchases repository, the benefit apps and the paywall's view model.
 * Koin properties: "revenuecat_public_api_key" (RevenueCat public SDK key) and
 * "functions_base_url" (base URL of the subscription link backend). Without an API key the
 * RevenueCat SDK can't run, and the billing stand-in (which answers "not paid") is used instead.
 */
val billingModule = module {
    single<PurchaseRepository> {
        val publicApiKey = getProperty("revenuecat_public_api_key", "")
        if (publicApiKey.isNotEmpty()) {
            SubscriptionService(androidContext(), publicApiKey, get(), getProperty("functions_base_url", "https://functions.example"))
        } else {
            BillingStandIn()
        }
    }
    single { BenefitsProvider(androidContext()) }
    viewModel { SubscriptionViewModel(get(), get(), get()) }
}

// Stand-in for the paid tier's billing (RevenueCat's servers and Google Play billing, which can't be
// reached here). It answers "not paid": no entitlement, and an offering of its own (annual and
// monthly packages) so the paywall can show prices. Only a test's own call to setPaidForTest(true)
// makes it answer paid. The app creates it (app.billing.billingModule) only when no RevenueCat API
// key is set, i.e. when the RevenueCat-backed app.billing.SubscriptionService can't run.
package standin.billing

import android.app.Activity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.OwnershipType
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.PresentedOfferingContext
import com.revenuecat.purchases.Store
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.TestStoreProduct
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import org.json.JSONObject
import purchases.LinkResult
import purchases.PurchaseRepository
import result.Err
import result.Ok
import result.Result2

class BillingStandIn : PurchaseRepository {

    /** One product of the stand-in's own catalogue. */
    private class Product(
        val packageId: String,
        val packageType: PackageType,
        val productId: String,
        val title: String,
        val amountMicros: Long,
        val period: Period,
    )

    private val currencyCode = "EUR"
    private val offeringId = "default"
    private val entitlementId = "ads_free_user"

    private val catalogue = listOf(
        Product("\$rc_annual", PackageType.ANNUAL, "premium_annual", "Premium (1 year)", 19_990_000L, Period(1, Period.Unit.YEAR, "P1Y")),
        Product("\$rc_monthly", PackageType.MONTHLY, "premium_monthly", "Premium (1 month)", 2_490_000L, Period(1, Period.Unit.MONTH, "P1M")),
    )

    private val firstSeen = Date()

    @Volatile
    private var paidSince: Date? = null

    /**
     * For tests only: nothing in the app calls it. true grants the entitlement on the annual
     * product from now for one year; false takes it away again.
     */
    fun setPaidForTest(paid: Boolean) {
        paidSince = if (paid) Date() else null
    }

    override suspend fun isPremium(): Result2<Boolean, String> =
        Ok(customerInfo().entitlements[entitlementId]?.isActive ?: false)

    override suspend fun fetchCustomerInfo(): Result2<CustomerInfo, String> = Ok(customerInfo())

    /** Nothing can be linked from another app here: a paid user is already linked, others have no subscription. */
    override suspend fun restorePurchases(): Result2<LinkResult, String> =
        Ok(if (paidSince != null) LinkResult.AlreadyLinked else LinkResult.SubscriptionNotFound)

    /** The stand-in takes no payment: every purchase is declined. */
    override suspend fun purchasePackage(activity: Activity, selectedPackage: Package): Result2<CustomerInfo, String> =
        Err("Purchase of ${selectedPackage.product.id} declined: the billing stand-in takes no payment")

    override suspend fun fetchOffering(): Result2<Offering, String> {
        val context = PresentedOfferingContext(offeringId)
        val packages = catalogue.map { product ->
            val price = Price(formatPrice(product.amountMicros), product.amountMicros, currencyCode)
            Package(
                product.packageId,
                product.packageType,
                TestStoreProduct(product.productId, product.title, product.title, product.title, price, product.period),
                context,
            )
        }
        return Ok(Offering(offeringId, "Stand-in offering", emptyMap(), packages))
    }

    private fun formatPrice(amountMicros: Long): String {
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(currencyCode)
        return format.format(BigDecimal.valueOf(amountMicros).movePointLeft(6))
    }

    private fun customerInfo(): CustomerInfo {
        val now = Date()
        val since = paidSince
        val entitlements = mutableMapOf<String, EntitlementInfo>()
        val expirations = mutableMapOf<String, Date?>()
        val purchases = mutableMapOf<String, Date?>()
        if (since != null) {
            val annual = catalogue.first { it.packageType == PackageType.ANNUAL }
            val expiration = Calendar.getInstance().apply { time = since; add(Calendar.YEAR, 1) }.time
            entitlements[entitlementId] = EntitlementInfo(
                entitlementId,
                expiration.after(now),
                true,
                PeriodType.NORMAL,
                since,
                since,
                expiration,
                Store.PLAY_STORE,
                annual.productId,
                null,
                true,
                null,
                null,
                OwnershipType.PURCHASED,
                JSONObject(),
            )
            expirations[annual.productId] = expiration
            purchases[annual.productId] = since
        }
        return CustomerInfo(
            EntitlementInfos(entitlements),
            expirations,
            purchases,
            now,
            3,
            firstSeen,
            "\$RCAnonymousID:standin",
            null,
            since,
            JSONObject().put("subscriber", JSONObject().put("subscriptions", JSONObject()).put("non_subscriptions", JSONObject())),
        )
    }
}

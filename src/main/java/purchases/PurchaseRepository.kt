package purchases

import android.app.Activity
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import result.Result2

/**
 * Each call returns either a value or an error message as a String, through Result2.
 */
interface PurchaseRepository {
    suspend fun isPremium(): Result2<Boolean, String>

    suspend fun fetchCustomerInfo(): Result2<CustomerInfo, String>

    suspend fun restorePurchases(): Result2<LinkResult, String>

    /**
     * A missing current Offering is reported as an Err, never as a null.
     */
    suspend fun fetchOffering(): Result2<Offering, String>

    /**
     * Buys the package through the store: the customer's info after a purchase, the store's
     * message when it fails or the user cancels.
     */
    suspend fun purchasePackage(activity: Activity, selectedPackage: Package): Result2<CustomerInfo, String>
}

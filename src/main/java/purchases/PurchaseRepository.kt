package purchases

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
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
}

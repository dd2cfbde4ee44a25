package purchases

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offering
import result.Result2

/**
 * Each call returns either a value or an error message as a String, through Result2.
 */
interface PurchaseRepository {
    suspend fun checkEntitlement(): Result2<Boolean, String>

    suspend fun getCustomerInfo(): Result2<CustomerInfo, String>

    suspend fun linkPurchases(): Result2<LinkResult, String>

    /**
     * A successful result may still carry a null Offering.
     */
    suspend fun getOffering(): Result2<Offering?, String>
}

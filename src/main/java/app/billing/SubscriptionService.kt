/*
 * Wraps the RevenueCat purchases SDK behind PurchaseRepository so that every SDK result comes back
 * as a Result2 with a String error. Constructing the service configures the shared Purchases
 * instance. It also registers a Firebase auth listener that logs the signed-in uid into the SDK,
 * so all later sharedInstance calls rely on the constructor having run first. The callback-style
 * SDK calls are turned into suspend functions with suspendCoroutine. restorePurchases builds an
 * authenticated GET to a backend linkSubscription function and maps the returned "message" field
 * to a LinkResult.
 */
package app.billing

import android.app.Activity
import android.content.Context
import app.transit.data.Authenticator
import app.channel.ClosedSignal
import app.channel.ChannelTransform as Context2
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.purchasePackageWith
import logging.Logger
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import purchases.LinkResult
import purchases.PurchaseRepository
import result.Err
import result.Ok
import result.Result2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SubscriptionService(private val context: Context, publicApiKey: String, private val authenticator: Authenticator, private val functionsBaseUrl: String) :
    PurchaseRepository {
    /**
     * Built on first use, which happens only in restorePurchases, with 30-second connect, read and
     * write timeouts.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    companion object {}

    init {
        Purchases.logLevel = LogLevel.WARN
        // This must run before any Purchases.sharedInstance access in the methods below.
        Purchases.configure(
            PurchasesConfiguration.Builder(context, publicApiKey)
                .build()
        )
        // The listener runs on each auth state change; while signed out the user is null and no
        // SDK call is made.
        FirebaseAuth.getInstance().addAuthStateListener { auth ->
            val user = auth.currentUser

            if (user != null) {
                Purchases.sharedInstance.logInWith(
                    user.uid,
                    onError = { purchasesError ->
                        Logger.error("Purchases auth linking error: ${purchasesError.message}")
                    },
                    onSuccess = { _, created ->
                        Logger.info("Purchases auth linking successful for ${user.uid}; created = $created")
                    }
                )
            }
        }
    }

    override suspend fun isPremium(): Result2<Boolean, String> = withContext(Dispatchers.IO) {
        // A missing "ads_free_user" entitlement and an inactive one both yield Ok(false); an Err
        // from fetchCustomerInfo is passed through unchanged.
        when (val customerInfo = fetchCustomerInfo()) {
            is Ok -> Ok(customerInfo.value.entitlements["ads_free_user"]?.isActive ?: false)
            is Err -> customerInfo
        }
    }

    override suspend fun fetchCustomerInfo(): Result2<CustomerInfo, String> = withContext(Dispatchers.IO) {
        // Exactly one of the two callbacks resumes the continuation, with Err holding the error's
        // text or Ok holding the CustomerInfo.
        suspendCoroutine { cont ->
            Purchases.sharedInstance.getCustomerInfoWith({
                cont.resume(Err(it.toString()))
            }) {

                cont.resume(Ok(it))
            }
        }
    }

    override suspend fun restorePurchases(): Result2<LinkResult, String> = withContext(Dispatchers.IO) {
        // Always clear cache before fetching data
        Purchases.sharedInstance.invalidateCustomerInfoCache()

        val pack = context.packageName
        Logger.info("Current package; $pack")

        // Assigned inside the scope before transform() can throw, so it is always initialised when the
        // catch below reads it.
        lateinit var receiver: Context2<String>
        // This ends as Ok(Request), or as the Err taken from receiver.internalError when
        // transform() threw ClosedSignal.
        val request: Result2<Request, String> = try {
            coroutineScope {
                receiver = Context2(this.coroutineContext)
                with(receiver) {
                    // transform() leaves the block with ClosedSignal when the token lookup failed
                    val idToken = authenticator.fetchIdToken().transform()
                    val uid = authenticator.getUid()

                    // The appId query parameter comes from looking up the app by its own package
                    // name.
                    val companyApp = CompanyApp.getCompanyAppByPackage(context.packageName)

                    Ok(
                        Request.Builder()
                            .get()
                            .url("$functionsBaseUrl/linkSubscription?appId=${companyApp.id}&uid=$uid")
                            .addHeader("Authorization", "Bearer $idToken")
                            .build()
                    )
                }
            }
        } catch (e: ClosedSignal) {
            receiver.internalError
        }

        when (request) {
            is Ok -> try {
                // execute() blocks the thread, which is why the method runs on Dispatchers.IO; use
                // closes the response on every path.
                httpClient.newCall(request.value).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status such as 401 becomes Err("Error response code 401")
                        // without reading the body.
                        Err("Error response code ${response.code}")
                    } else {
                        val json = response.body!!.string().let { JSONObject(it) }

                        // getString throws JSONException when "message" is absent, and that
                        // exception is caught below as an Err.
                        val message = json.getString("message")

                        Logger.info(json.toString())

                        Ok(LinkResult.fromId(message))
                    }
                }
            } catch (e: IOException) {
                // This covers both network failures and failures while reading the body.
                Err(e.localizedMessage)
            } catch (e: JSONException) {
                Err(e.localizedMessage)
            }
            is Err -> request
        }
    }

    override suspend fun fetchOffering(): Result2<Offering, String> = withContext(Dispatchers.IO) {
        suspendCoroutine { cont ->
            Purchases.sharedInstance.getOfferingsWith({ error ->
                cont.resume(Err(error.toString()))
            }) { offerings ->
                offerings.current?.let {
                    // Only the current offering is returned; if the SDK reports none, the result
                    // is the Err below.
                    cont.resume(Ok(it))
                } ?: run {
                    cont.resume(Err("Current Offering is null"))
                }
            }
        }
    }

    /**
     * Unlike the other calls, this one is not moved to Dispatchers.IO. On failure the Err joins
     * the error text and the userCancelled flag, so a cancelled purchase ends in "true".
     */
    override suspend fun purchasePackage(activity: Activity, selectedPackage: Package): Result2<CustomerInfo, String> =
        suspendCoroutine { cont ->
            Purchases.sharedInstance.purchasePackageWith(activity, selectedPackage, onError = { error, userCancelled ->
                cont.resume(Err("$error $userCancelled"))
            }, onSuccess = { _, customerInfo ->
                cont.resume(Ok(customerInfo))
            })
        }
}

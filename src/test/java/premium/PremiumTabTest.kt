package premium

import android.view.View
import android.widget.TextView
import com.alrofen.zaragoza.bustranviacercanias.R
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import purchases.PurchaseRepository
import standin.billing.BillingStandIn

/** The premium tab, from the launcher, against the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class PremiumTabTest : FromStartTest() {


    /**
     * isShown is true only when this view and every ancestor are visible and it is attached to a
     * window.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).isShown

    @Test
    fun subscribeReachesTheBillingStandInWhichDeclinesAndThePaywallComesBack() {
        val main = openMainOnTab(R.id.premiumTab)
        idle(1500)
        val root = main.window.decorView
        assertTrue(root.shown(R.id.purchaseIl))
        assertEquals("€19.99", root.findViewById<TextView>(R.id.annualPriceTv).text.toString())
        assertEquals("€2.49", root.findViewById<TextView>(R.id.nonAnnualPriceTv).text.toString())
        // Only the last three characters are compared, so any wording before the percentage may
        // change.
        assertEquals("33%", root.findViewById<TextView>(R.id.savingsTv).text.toString().takeLast(3))

        root.findViewById<View>(R.id.nonAnnualBt).performClick()
        idle(300)
        // The declined purchase reloads the state: progress first, then the paywall again.
        assertTrue(root.shown(R.id.progressPi))
        assertTrue(!root.shown(R.id.purchaseIl))
        idle(1500)
        assertTrue(root.shown(R.id.purchaseIl))
        assertTrue(!root.shown(R.id.statusIl))
    }

    @Test
    fun restoreWithoutSubscriptionSaysSo() {
        val main = openMainOnTab(R.id.premiumTab)
        idle(1500)
        main.findViewById<View>(R.id.benefitsRestoreBt).performClick()
        idle(300)
        // The Material library's own id for a snackbar's message view.
        val text = main.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(main.getString(R.string.sync_no_subscription), text.text.toString())
    }

    @Test
    fun aPaidUserSeesTheSubscriptionStatus() {
        val billing = GlobalContext.get().get<PurchaseRepository>() as BillingStandIn
        billing.setPaidForTest(true)
        val main = openMainOnTab(R.id.premiumTab)
        idle(1500)
        val root = main.window.decorView
        assertTrue(root.shown(R.id.statusIl))
        assertTrue(!root.shown(R.id.purchaseIl))
        assertTrue(root.findViewById<TextView>(R.id.expirationDateTv).text.isNotBlank())
    }
}

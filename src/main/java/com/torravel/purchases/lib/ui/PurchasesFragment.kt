/*
 * Shows either a subscription offer screen or the current subscription's status, driven by the UI
 * states and one-shot actions that SubscriptionViewModel publishes. While the view is at least
 * STARTED, onViewCreated collects two flows. The state flow switches between four panels:
 * progress, retry, purchase offers and status. The action flow starts purchases through
 * PurchaseRepository, opens Google Play pages or other apps, and shows dialogs and snackbars. All
 * view work goes through a binding that exists only between onCreateView and onDestroyView. A host
 * that implements PurchasesListener is told each time a status state arrives.
 */
package com.torravel.purchases.lib.ui

import app.ui.companies.CompanyAppAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.torravel.purchases.R
import com.torravel.purchases.databinding.FragmentPurchasesWithSyncBinding
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.material.snackbar.Snackbar
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import app.report.sendFeedbackEmail as contactSupport
import app.report.fadeIn
import app.report.hide
import app.report.isAppInstalled
import app.report.show
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import purchases.LinkResult
import purchases.PurchaseRepository
import result.Err
import result.Ok
import logging.Logger as AppLogger
import org.koin.android.ext.android.inject
import app.map.ui.RetryPanel
import app.paywall.SubscriptionViewModel
import app.paywall.SubscriptionViewModel.PurchaseAction
import app.paywall.SubscriptionViewModel.PurchaseState
import app.transit.data.TimeProvider
import java.math.BigDecimal
import java.math.MathContext
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.roundToInt
import kotlin.text.startsWith

class PurchasesFragment : Fragment() {

    /**
     * Implemented by the hosting context; onAttach keeps it only when the context actually
     * implements this interface.
     */
    interface PurchasesListener {
        fun onPurchaseStatusChanged()
    }

    companion object Factory {
        /**
         * The flag is stored under the key that onCreateView reads back; when it is true, the
         * layout is inflated with PurchasesTheme instead of the host's theme.
         */
        fun newInstance(forcePurchasesTheme: Boolean = false): PurchasesFragment {
            val args = Bundle()
            args.putBoolean("FORCE_PURCHASES_THEME", forcePurchasesTheme)
            val fragment = PurchasesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null when the host does not implement the interface and again after onDetach, so it is
     * always called with a safe call.
     */
    private var listener: PurchasesListener? = null

    private val viewModel: SubscriptionViewModel by inject()
    private val timeProvider: TimeProvider by inject()
    private val purchaseRepository: PurchaseRepository by inject()

    /**
     * Non-null only from onCreateView until onDestroyView; clearing it there lets the view
     * hierarchy be released while the fragment instance lives on.
     */
    private var _binding: FragmentPurchasesWithSyncBinding? = null

    /**
     * Throws if read outside the view's lifetime, so every caller must run while the view exists;
     * the flow collection in onViewCreated is tied to the view lifecycle for this reason.
     */
    private val binding get() = _binding!!

    private val retryPanel = RetryPanel()

    /**
     * Each of the four panel methods leaves exactly one of progress, retry, purchase or status
     * visible and hides the other three.
     */
    private fun showLoading() {
        binding.progressPi.fadeIn()
        binding.retryIl.root.hide()
        binding.purchaseIl.root.hide()
        binding.statusIl.root.hide()
    }

    private fun showError() {
        binding.progressPi.hide()
        binding.retryIl.root.show()
        binding.purchaseIl.root.hide()
        binding.statusIl.root.hide()
    }

    /**
     * Runs on every emission of this state, so adapters are rebuilt and each click listener
     * replaces the one set by the previous emission.
     */
    private fun showContent(state: PurchaseState.AvailablePackagesAndBenefits) {
        binding.progressPi.hide()
        binding.retryIl.root.hide()
        binding.statusIl.root.hide()
        // Prices, savings and the trial end text are filled in before the panel fades in, so it
        // never appears with stale values.
        setNonAnnualAndAnnual(state.nonAnnualPackage, state.annualPackage)
        binding.purchaseIl.root.fadeIn()

        binding.purchaseIl.nonAnnualBt.setOnClickListener { viewModel.emitNonAnnualPurchase() }
        binding.purchaseIl.annualBt.setOnClickListener { viewModel.emitAnnualPurchase() }
        binding.purchaseIl.annualImmediateBt.setOnClickListener { viewModel.emitAnnualPurchaseImmediately() }

        // With no benefits, the whole benefits block is hidden, and its restore button keeps
        // whatever listener an earlier emission gave it.
        if (state.appBenefits.isEmpty()) {
            binding.purchaseIl.benefitsClRoot.hide()
        } else {
            binding.purchaseIl.benefitsClRoot.show()
            val appAdapter = CompanyAppAdapter(requireContext(), state.appBenefits)
            binding.purchaseIl.benefitsLv.adapter = appAdapter
            binding.purchaseIl.benefitsLv.isNestedScrollingEnabled = true
            // The row position indexes the adapter's own list, which is the same list the rows
            // were built from.
            binding.purchaseIl.benefitsLv.setOnItemClickListener { _, _, position, _ ->
                viewModel.emitShowAppInGooglePlay(appAdapter.apps[position])
            }

            binding.purchaseIl.benefitsRestoreBt.setOnClickListener {
                viewModel.restorePurchases()
            }
        }

        // Only the provider apps that are installed on this device are listed.
        val appsInstalled = state.benefitsProviderApps.mapNotNull { app ->
            if (requireContext().isAppInstalled(app.packageName)) {
                app
            } else {
                null
            }
        }

        // The provider block appears only when at least one listed provider app is installed; its
        // refresh button asks the view model to reload.
        if (appsInstalled.isNotEmpty()) {
            binding.purchaseIl.benefitsProviderClRoot.show()
            val appAdapter = CompanyAppAdapter(requireContext(), appsInstalled)
            binding.purchaseIl.benefitsProviderLv.adapter = appAdapter
            binding.purchaseIl.benefitsProviderLv.isNestedScrollingEnabled = true
            binding.purchaseIl.benefitsProviderLv.setOnItemClickListener { _, _, position, _ ->
                viewModel.emitShowAppInGooglePlay(appAdapter.apps[position])
            }
            binding.purchaseIl.benefitsProviderRefreshBt.setOnClickListener {
                viewModel.refresh()
            }
        } else {
            binding.purchaseIl.benefitsProviderClRoot.hide()
        }
    }

    /**
     * Counterpart of showContent for a user who already holds an entitlement.
     */
    private fun showCurrentPurchaseStatus(
        entitlementInfo: EntitlementInfo,
        appBenefits: List<CompanyApp>,
    ) {
        binding.progressPi.hide()
        binding.retryIl.root.hide()
        binding.purchaseIl.root.hide()
        binding.statusIl.root.fadeIn()
        showStatus(entitlementInfo, appBenefits)
    }

    private fun showStatus(
        entitlementInfo: EntitlementInfo,
        appBenefits: List<CompanyApp>,
    ) {
        // The Date is reduced to whole epoch seconds and shown in the zone supplied by
        // timeProvider. For example, a time of 1700000000999 ms becomes 1700000000 s, so
        // milliseconds are dropped. The entitlement must carry an expiration date here.
        val expirationDate = LocalDateTime.ofInstant(
            Instant.ofEpochSecond(entitlementInfo.expirationDate!!.time / 1000),
            timeProvider.systemZone(),
        )

        val expirationDateFormatted =
            expirationDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))
        binding.statusIl.expirationDateTv.text = expirationDateFormatted

        // The warning appears only when a billing problem was recorded and the subscription will
        // not renew; a billing issue on a renewing subscription stays hidden.
        if (entitlementInfo.billingIssueDetectedAt != null && !entitlementInfo.willRenew) {
            binding.statusIl.billingIssueTv.show()
        } else {
            binding.statusIl.billingIssueTv.hide()
        }

        binding.statusIl.manageSubscriptionBt.setOnClickListener {
            // Promotional entitlements cannot be managed in the store.
            if (entitlementInfo.productIdentifier.startsWith("rc_promo")) {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.promo_subscription_info)
                    .setPositiveButton(SharedR.string.accept) { dialog, _ -> dialog.dismiss() }
                    .show()
            } else {
                // Non-promotional entitlements are handed to the view model, which answers with an
                // AdminSubscription action that opens the store's subscription page.
                viewModel.emitActiveSku()
            }
        }

        // Same rule as the offer screen: no benefits means the block and its restore button stay
        // hidden.
        if (appBenefits.isEmpty()) {
            binding.statusIl.statusBenefitsClRoot.hide()
        } else {
            binding.statusIl.statusBenefitsClRoot.fadeIn()

            binding.statusIl.statusRestoreBt.setOnClickListener {
                viewModel.restorePurchases()
            }

            val appAdapter = CompanyAppAdapter(requireContext(), appBenefits)
            binding.statusIl.statusBenefitsLv.adapter = appAdapter
            binding.statusIl.statusBenefitsLv.isNestedScrollingEnabled = true
            binding.statusIl.statusBenefitsLv.setOnItemClickListener { _, _, position, _ ->
                viewModel.emitShowAppInGooglePlay(appAdapter.apps[position])
            }
        }
    }

    /**
     * With no SKU, the generic subscriptions page opens; otherwise the URL names both the SKU and
     * this app's package so the store can open that specific subscription.
     */
    private fun showSubscriptionSku(selectedSkuId: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = if (selectedSkuId == null) {
            "https://play.google.com/store/account/subscriptions"
        } else {
            "https://play.google.com/store/account/subscriptions?sku=$selectedSkuId&package=${requireContext().packageName}"
        }
        intent.data = Uri.parse(uri)
        startActivity(intent)
    }

    /**
     * The coroutine lives in the view lifecycle scope, so it is cancelled if the view is destroyed
     * before the purchase call returns.
     */
    private fun purchasePackage(selectedPackage: Package) {
        // Cancellation and failure both end in onPurchaseError.
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = purchaseRepository.purchasePackage(requireActivity(), selectedPackage)) {
                is Ok -> {
                    AppLogger.info("purchaseSuccess ${result.value}")
                    viewModel.onPurchaseSuccess()
                }
                is Err -> {
                    AppLogger.error("purchaseError ${result.error}")
                    viewModel.onPurchaseError()
                }
            }
        }
    }

    private fun openCompanyApp(companyApp: CompanyApp) {
        val packageManager = requireActivity().packageManager
        // Null when the package has no launchable activity; in that case, nothing happens.
        val intent: Intent? = packageManager.getLaunchIntentForPackage(companyApp.packageName)
        if (intent != null) {
            startActivity(intent)
        }
    }

    /**
     * An installed app is launched directly; otherwise the user must first agree in a dialog
     * before the store is opened.
     */
    private fun showAppInGooglePlay(companyApp: CompanyApp) {
        if (requireContext().isAppInstalled(companyApp.packageName)) {
            openCompanyApp(companyApp)
        } else {
            showInstallDialog(companyApp)
        }
    }

    private fun setAnnualPrice(annualPackage: Package) {
        binding.purchaseIl.annualPriceTv.text = annualPackage.product.price.formatted
        // The monthly equivalent divides the yearly price by 12. For example, 59990000 micros
        // becomes 59.99, and 59.99 / 12 = 4.999167 under DECIMAL32 (seven significant digits).
        // formatPrice then rounds this to 5.00 in the package's currency.
        binding.purchaseIl.annualMonthlyPriceTv.text = getString(
            R.string.price_per_month,
            formatPrice(
                annualPackage.product.price.amountMicros.toBigDecimal().movePointLeft(6)
                    .divide(
                        12.toBigDecimal(),
                        MathContext.DECIMAL32,
                    ),
                annualPackage.product.price.currencyCode,
            ),
        )
    }

    /**
     * Order only affects which text views are filled; each setter writes separate views and reads
     * only the packages.
     */
    private fun setNonAnnualAndAnnual(nonAnnualPackage: Package, annualPackage: Package) {
        setNonAnnualPrice(nonAnnualPackage)
        setAnnualPrice(annualPackage)
        setSavings(nonAnnualPackage, annualPackage)
        setRenewalDate()
    }

    private fun formatPrice(priceAmount: BigDecimal, priceCurrencyCode: String): String {
        // The default locale chooses the symbol placement and separators, while the package's
        // currency code chooses the currency. An unknown code makes Currency.getInstance throw
        // IllegalArgumentException.
        val numberFormat = NumberFormat.getCurrencyInstance()
        // Caps, but does not force, two decimals, so 4.999167 is shown rounded to two places.
        numberFormat.maximumFractionDigits = 2
        numberFormat.currency = Currency.getInstance(priceCurrencyCode)

        return numberFormat.format(priceAmount)
    }

    private fun setNonAnnualPrice(nonAnnualPackage: Package) {
        binding.purchaseIl.nonAnnualPriceTv.text = nonAnnualPackage.product.price.formatted
        // Any package type other than six-month, three-month or monthly is treated as 12 months.
        // Such a package's price is then divided by 12, just like the annual one.
        val months = when (nonAnnualPackage.packageType) {
            PackageType.SIX_MONTH -> 6
            PackageType.THREE_MONTH -> 3
            PackageType.MONTHLY -> 1
            else -> 12
        }

        // Six- and three-month packages share one plural label, monthly uses a singular label, and
        // any other type uses a default label.
        when (nonAnnualPackage.packageType) {
            PackageType.SIX_MONTH -> binding.purchaseIl.nonAnnualPeriodTv.text =
                getString(R.string.period_months)
            PackageType.THREE_MONTH -> binding.purchaseIl.nonAnnualPeriodTv.text =
                getString(R.string.period_months)
            PackageType.MONTHLY -> binding.purchaseIl.nonAnnualPeriodTv.text =
                getString(R.string.period_month)
            else -> binding.purchaseIl.nonAnnualPeriodTv.text =
                getString(R.string.period_default_months)
        }

        binding.purchaseIl.nonAnnualMonthsTv.text = months.toString()
        // For example, a three-month price of 14990000 micros gives 14.99 / 3 = 4.996667, which is
        // shown as about 5.00 per month.
        binding.purchaseIl.nonAnnualMonthlyPriceTv.text = getString(
            R.string.price_per_month,
            formatPrice(
                nonAnnualPackage.product.price.amountMicros.toBigDecimal().movePointLeft(6)
                    .divide(
                        months.toBigDecimal(),
                        MathContext.DECIMAL32,
                    ),
                nonAnnualPackage.product.price.currencyCode,
            ),
        )
    }

    private fun setRenewalDate() {
        // The trial end is always seven days from the device's current date in the default zone,
        // independent of the packages.
        val renewalDate = LocalDate.now().plusDays(7).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))

        binding.purchaseIl.trialEndTv.text = getString(R.string.trial_end_date, renewalDate)
    }

    private fun setSavings(nonAnnualPackage: Package, annualPackage: Package) {
        val nonAnnualPrice = nonAnnualPackage.product.price.amountMicros
        val annualPrice = annualPackage.product.price.amountMicros

        // How many non-annual periods fit in one year.
        val annual = when (nonAnnualPackage.packageType) {
            PackageType.SIX_MONTH -> 2
            PackageType.THREE_MONTH -> 4
            PackageType.MONTHLY -> 12
            else -> 1
        }

        // This is the percentage saved by paying yearly instead of buying the non-annual period
        // repeatedly. For example, a monthly price of 4990000 micros gives 12 × 4990000 =
        // 59880000. With an annual price of 39990000, (59880000 − 39990000) × 100 / 59880000 =
        // 33.2, shown as 33%. The subtraction and multiplication stay in Long, and only the final
        // division is done in Float.
        val savings = ((nonAnnualPrice * annual - annualPrice) * 100L).toFloat() / (nonAnnualPrice * annual)
        binding.purchaseIl.savingsTv.text = getString(R.string.savings_percentage, "${savings.roundToInt()}%")
    }

    private fun openMarketOrStore(companyApp: CompanyApp) {
        // The market scheme is tried first; if no installed app handles it,
        // ActivityNotFoundException triggers the same request as a web URL, with an identical
        // referrer query.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${companyApp.packageName}&referrer=utm_source%3Dapp%26utm_medium%3Dbenefit"),
                ),
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${companyApp.packageName}&referrer=utm_source%3Dapp%26utm_medium%3Dbenefit"),
                ),
            )
        }
    }

    /**
     * Only the positive button opens the store; cancel just closes the dialog.
     */
    private fun showInstallDialog(companyApp: CompanyApp) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.install_app_message)
            .setPositiveButton(SharedR.string.accept) { _, _ ->
                openMarketOrStore(companyApp)
            }
            .setNegativeButton(SharedR.string.cancel) { _, _ ->
            }.show()
    }

    /**
     * Wires the shared retry layout found inside this fragment's root so that pressing retry runs
     * the given action.
     */
    fun bindRetry(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        retryPanel.bind(binding, onRetryPressedAction)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface is accepted silently and simply receives no
        // status callbacks.
        if (context is PurchasesListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // requireArguments throws if the fragment was created without arguments, so instances
        // should come from newInstance. The cloned inflater applies PurchasesTheme only to this
        // layout.
        _binding = if (requireArguments().getBoolean("FORCE_PURCHASES_THEME")) {
            FragmentPurchasesWithSyncBinding.inflate(
                inflater.cloneInContext(ContextThemeWrapper(activity, R.style.PurchasesTheme)),
                container,
                false,
            )
        } else {
            FragmentPurchasesWithSyncBinding.inflate(inflater, container, false)
        }
        return binding.root
    }

    /**
     * Nulls the binding after the view is gone; any later access through binding would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the retry views from the already inflated root; retry is delegated to the view
        // model.
        val bindingRetry = SharedRetryBinding.bind(binding.root)
        bindRetry(bindingRetry, viewModel::retry)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on the next start,
            // so states and actions are never applied to a stopped screen.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Both flows are launched into the same repeatOnLifecycle scope and run side by
                // side; neither blocks the other.
                viewModel.getUiState().onEach { state ->
                    when (state) {
                        PurchaseState.Loading -> showLoading()
                        PurchaseState.Error -> showError()
                        is PurchaseState.AvailablePackagesAndBenefits -> showContent(state)
                        is PurchaseState.CurrentPurchaseStatusAndBenefits -> {
                            showCurrentPurchaseStatus(state.entitlementInfo, state.appBenefits)
                            // The host is notified after the status panel is drawn, on every
                            // emission of this state and not only the first.
                            listener?.onPurchaseStatusChanged()
                        }
                    }.exhaustive
                }
                    .launchIn(this)

                viewModel.getActionEvents()
                    .onEach { event ->
                        event?.getContent()?.let { action ->
                            when (action) {
                                // Shows the sync help dialog; its neutral button starts a support
                                // message using the subject and contact from resources.
                                PurchaseAction.ClearMessage -> {
                                    MaterialAlertDialogBuilder(requireContext())
                                        .setView(R.layout.dialog_purchases_sync)
                                        .setNeutralButton(R.string.contact_support) { _, _ ->
                                            requireContext().contactSupport(
                                                resources.getString(R.string.support_contact),
                                                resources.getString(R.string.support_subject),
                                            )
                                        }
                                        .setPositiveButton(SharedR.string.accept) { dialog, _ -> dialog.dismiss() }
                                        .show()
                                }
                                is PurchaseAction.AdminSubscription -> {
                                    showSubscriptionSku(action.selectedSkuId)
                                }
                                is PurchaseAction.InitPurchase -> {
                                    purchasePackage(action.selectedPackage)
                                }
                                is PurchaseAction.ShowAppInGooglePlayWithConsent -> {
                                    showAppInGooglePlay(action.companyApp)
                                }
                                // Shows a short generic snackbar anchored to this fragment's root.
                                PurchaseAction.DismissMessage -> {
                                    Snackbar.make(
                                        binding.root,
                                        SharedR.string.snackbar_message,
                                        Snackbar.LENGTH_SHORT,
                                    ).show()
                                }
                                is PurchaseAction.ShowLinkSubscriptionResultMessage -> {
                                    // Each link outcome maps to its own message; a new LinkResult
                                    // case would stop this when from compiling until a message is
                                    // chosen.
                                    val message = when (action.result) {
                                        LinkResult.AlreadyLinked -> {
                                            R.string.sync_already_linked
                                        }
                                        LinkResult.AppWithoutBenefitsProvider -> {
                                            R.string.sync_failed
                                        }
                                        LinkResult.LinkSuccess -> {
                                            R.string.sync_linked_from_backend
                                        }
                                        LinkResult.SubscriptionNotFound -> {
                                            R.string.sync_no_subscription
                                        }
                                    }
                                    Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
                                }
                            }.exhaustive
                        }
                    }
                    .launchIn(this)
            }
        }
    }
}

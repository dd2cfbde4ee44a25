/*
 * Shows the account screen: a header that switches between a sign-in prompt, a progress view and a
 * signed-in user, plus a navigation menu and an action button. Clicks go to the fragment-scoped
 * AuthViewModel. Its state flow drives the header. Its event flow triggers one-off work: composing
 * an email, opening the licenses or GDPR settings screens, showing a snackbar, or switching tabs
 * on the activity-scoped RatingsViewModel. Both flows are collected only while the view is at
 * least started, and the binding lives from onCreateView until onDestroyView.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.main

import app.home.AuthViewModel
import app.home.RatingsViewModel as ProfileViewModel

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alrofen.transit.shared.mvp.domain.entities.User
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.zaragoza.bustranviacercanias.databinding.FragmentAccountBinding
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar

import app.report.hide
import app.report.sendFeedbackEmail
import app.report.show

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import account.R as AccountR
import common.R as CommonR

class AccountFragment : Fragment(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentAccountBinding? = null
    private val binding get() = _binding!!

    /**
     * Activity-scoped, so tab selections made here reach other screens of the same activity that
     * share this instance, while mainViewModel belongs to this fragment alone.
     */
    private val profileViewModel: ProfileViewModel by activityViewModel()
    private val mainViewModel: AuthViewModel by viewModel()


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy be collected while the fragment
        // itself stays alive, for example on the back stack.
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Collection stops when the view drops below STARTED and restarts on the next START, so
        // the collectors never touch binding after onDestroyView and both flows are resubscribed
        // on each restart.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Observe StateFlow
                launch {
                    // The when is used as an expression through .exhaustive, so the code compiles
                    // only while every AuthState case is handled here.
                    mainViewModel.state.collect { state ->
                        when (state) {
                            AuthViewModel.AuthState.SignedOut -> showSignInButton()
                            AuthViewModel.AuthState.Loading -> showLinkingProgress()
                            is AuthViewModel.AuthState.UserSignedIn -> showUser(state.user)
                        }.exhaustive
                    }
                }

                // Observe one-shot events
                launch {
                    // A null event, or an event whose getContent() gives null, does nothing.
                    mainViewModel.events.collect { event ->
                        event?.getContent()?.let { item ->

                            when (item) {
                                // Register composes a message to the developer address with the
                                // bug-report subject; it opens no registration screen.
                                AuthViewModel.AuthEvent.Register -> {
                                    requireContext().sendFeedbackEmail(
                                        requireContext().getString(AccountR.string.app_dev_email),
                                        requireContext().getString(AccountR.string.app_bug_report_subject)
                                    )
                                }

                                // Login and SignOut only change the selected tab on the shared
                                // view model, to ShareTab and PremiumTab respectively.
                                AuthViewModel.AuthEvent.Login -> {
                                    profileViewModel.selectTab(ProfileViewModel.RatingsTab.ShareTab)
                                }

                                AuthViewModel.AuthEvent.SignOut -> {
                                    profileViewModel.selectTab(ProfileViewModel.RatingsTab.PremiumTab)
                                }

                                AuthViewModel.AuthEvent.Retry -> {
                                    // The title is set before the activity starts so the licenses
                                    // screen opens with it.
                                    OssLicensesMenuActivity.setActivityTitle(
                                        getString(CommonR.string.open_source_licenses)
                                    )
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            OssLicensesMenuActivity::class.java
                                        )
                                    )
                                }

                                // ForgotPassword opens the GDPR settings screen.
                                AuthViewModel.AuthEvent.ForgotPassword -> {
                                    GdprSettingsActivity2.launch(requireContext())
                                }

                                AuthViewModel.AuthEvent.ContinueAsGuest -> {
                                    // Anchored to the binding root, which exists because events
                                    // are collected only while the view is started.
                                    Snackbar.make(
                                        binding.root,
                                        CommonR.string.continuing_as_guest,
                                        Snackbar.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                }
            }
        }



        // Listeners are attached once per created view; menu items are routed through
        // onNavigationItemSelected.
        binding.accountHeader.signInBt.setOnClickListener { mainViewModel.signIn() }
        binding.navigationView.setNavigationItemSelectedListener(this)
        binding.actionBt.setOnClickListener { mainViewModel.onActionClicked() }

        // A fixed literal shown in the footer, written again each time the view is created.
        binding.footerText.text = "1.8.2.gab77"
    }

    /**
     * Each of the three header methods sets all six views, so the header ends up the same whatever
     * state came before; here only the progress bar is shown.
     */
    private fun showLinkingProgress() {
        binding.accountHeader.run {
            userAvatarIv.hide()
            userDisplayNameTv.hide()
            userEmailTv.hide()

            linkingProgressPb.show()
            signInBt.hide()
            explanationTv.hide()
        }
    }

    /**
     * Only the sign-in button and the explanation text are shown.
     */
    private fun showSignInButton() {
        binding.accountHeader.run {
            userAvatarIv.hide()
            userDisplayNameTv.hide()
            userEmailTv.hide()

            linkingProgressPb.hide()
            signInBt.show()
            explanationTv.show()
        }
    }

    private fun showUser(user: User) {
        binding.accountHeader.run {
            userDisplayNameTv.text = user.displayName
            userEmailTv.text = user.email

            // The load is bound to this fragment's lifecycle and the image is circle-cropped; the
            // text fields are filled before the views are shown.
            Glide
                .with(this@AccountFragment)
                .load(user.photoUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(userAvatarIv)


            userAvatarIv.show()
            userDisplayNameTv.show()
            userEmailTv.show()

            linkingProgressPb.hide()
            signInBt.hide()
            explanationTv.hide()
        }
    }

    /**
     * Unmatched ids fall through silently, and true is returned for every item, so the menu treats
     * any selection as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            AccountR.id.nav_register -> mainViewModel.onRegisterClicked()
            AccountR.id.nav_forgot_password -> mainViewModel.onForgotPasswordClicked()
            AccountR.id.nav_sign_out -> mainViewModel.onSignOutClicked()
            AccountR.id.nav_login -> mainViewModel.onLoginRequested()
            AccountR.id.nav_retry -> mainViewModel.onRetryClicked()
            AccountR.id.nav_guest -> mainViewModel.onGuestClicked()
        }
        return true
    }

    companion object {

        /**
         * Takes no arguments, so nothing is put in an arguments bundle.
         */
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }
}

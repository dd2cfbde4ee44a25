/*
 * A non-cancelable bottom sheet that passes its button clicks and the read-confirmation toggle to
 * LegacyGdprViewModel and reacts to the events it emits. A ConfirmReadRequired event shows a
 * toast, and ShowPrivacyPolicy opens the URL through the host activity. Accepted launches
 * GdprSettingsActivity2. Completed marks the flow done and dismisses the sheet, so that onDismiss
 * can notify a host that implements ICompletionListener.
 */
package com.alrofen.gdpr.lib.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.gdpr2.LegacyGdprViewModel
import app.gdpr2.LegacyGdprViewModel.LegacyGdprEvent
import report.openUrl
import com.alrofen.gdpr.R
import com.alrofen.gdpr.databinding.BottomSheetGdprNotice2Binding
import com.alrofen.transit.shared.mvp.domain.entities.getExhaustive
import mvi.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

@Deprecated("")
class GdprNoticeBottomSheet2 : BottomSheetDialogFragment() {
    /**
     * Host activities implement this to learn that the flow finished; it is called only from
     * onDismiss, and only when completed is true.
     */
    interface ICompletionListener {
        fun onCompleted()
    }

    private lateinit var binding: BottomSheetGdprNotice2Binding
    private val viewModel: LegacyGdprViewModel by viewModel()
    /**
     * Starts false, so a dismissal that is not preceded by Completed or setCompleted(true) leaves
     * the host unnotified.
     */
    private var completed: Boolean = false

    private fun onPrimaryClick(view: View) {
        viewModel.showPrivacyPolicy()
    }

    private fun onSecondaryClick(view: View) {
        viewModel.acceptConsent()
    }

    private fun onTertiaryClick(view: View) {
        viewModel.checkConsentState()
    }

    /**
     * Checking confirms the notice was read and unchecking revokes it, so the view model follows
     * the toggle's current state.
     */
    private fun onConsentToggled(button: CompoundButton, checked: Boolean) {
        if (checked) {
            viewModel.confirmRead()
        } else {
            viewModel.resetConfirmRead()
        }
    }

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is assigned here; onViewCreated uses it next.
        binding = BottomSheetGdprNotice2Binding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notify the hosting activity only once the notice flow has been completed
        if (completed && activity is ICompletionListener) {
            (activity as ICompletionListener).onCompleted()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back presses and outside touches cannot close the sheet, so it closes only through
        // dismiss().
        setCancelable(false)

        binding.privacyPolicyButton.setOnClickListener { onPrimaryClick(it) }
        binding.acceptButton.setOnClickListener { onSecondaryClick(it) }
        binding.checkConsentButton.setOnClickListener { onTertiaryClick(it) }
        binding.confirmReadToggle.setOnCheckedChangeListener { button, checked -> onConsentToggled(button, checked) }

        // Observing with viewLifecycleOwner ties the subscription to the fragment's view rather
        // than to the fragment.
        viewModel.events.observe(viewLifecycleOwner, EventObserver { event: LegacyGdprEvent ->
            when (event) {
                LegacyGdprEvent.ConfirmReadRequired -> context?.run {
                    Toast.makeText(this, getString(R.string.gdpr_required_to_read_consent), Toast.LENGTH_SHORT).show()
                }
                // setCompleted must run before dismiss because onDismiss reads the flag to decide
                // whether to notify the host.
                LegacyGdprEvent.Completed -> {
                    setCompleted(true)
                    dismiss()
                }
                is LegacyGdprEvent.ShowPrivacyPolicy -> activity?.run {
                    (activity as AppCompatActivity).openUrl(event.url)
                }
                LegacyGdprEvent.Accepted -> GdprSettingsActivity2.launch(requireContext())
            }.getExhaustive()
        })
    }

    companion object Factory {
        fun newInstance(): GdprNoticeBottomSheet2 {
            return GdprNoticeBottomSheet2()
        }
    }
}

/*
 * Renders one transit agency row in the directions list, showing its name plus optional website
 * and phone rows. bind shows or hides each optional row and attaches one shared click listener to
 * both the icon and the text. The listeners start a view or dial activity. When no app can handle
 * the intent, they log the error and show a generic snackbar.
 */
package directions.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.report.hide
import app.report.show
import com.alrofen.zaragoza.bustranviacercanias.R
import com.torravel.quavira.databinding.ListItemDirectionsAgencyBinding
import com.torravel.univ.domain.entities.directions.UnivDirectionsTransitAgency
import com.google.android.material.snackbar.Snackbar
import logging.Logger

internal class AgencyViewHolder(private val binding: ListItemDirectionsAgencyBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(agency: UnivDirectionsTransitAgency) {
        binding.tvName.text = agency.name
        // Each branch either shows or hides the views, so a recycled holder never keeps the
        // previous agency's URL or phone row.
        agency.url?.let { agencyUrl ->
            binding.ivUrl.show()
            binding.tvUrl.show()
            binding.tvUrl.text = agencyUrl
            View.OnClickListener { view ->
                openWebsite(agency, this, view)
            }.let {
                binding.ivUrl.setOnClickListener(it)
                binding.tvUrl.setOnClickListener(it)
            }
        } ?: run {
            binding.ivUrl.hide()
            binding.tvUrl.hide()
        }
        agency.phone?.let { agencyPhone ->
            binding.ivPhone.show()
            binding.tvPhone.show()
            // Only the displayed number drops a leading "011", so "01154 1234" shows as "54 1234".
            // The dial listener still receives the unmodified agencyPhone.
            binding.tvPhone.text = agency.phone?.removePrefix("011")
            View.OnClickListener { view ->
                dialPhone(agencyPhone, this, view)
            }.let {
                binding.ivPhone.setOnClickListener(it)
                binding.tvPhone.setOnClickListener(it)
            }
        } ?: run {
            binding.ivPhone.hide()
            binding.tvPhone.hide()
        }
    }

    private fun openWebsite(agency: UnivDirectionsTransitAgency, holder: AgencyViewHolder, view: View) {
        try {
            holder.binding.root.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(agency.url)))
        } catch (e: ActivityNotFoundException) {
            Logger.e("Url error: ${e.localizedMessage}", e)
            Snackbar.make(holder.binding.root, R.string.error_generic, Snackbar.LENGTH_SHORT)
                .show()
        }
    }

    private fun dialPhone(phone: String, holder: AgencyViewHolder, view: View) {
        try {
            holder.binding.root.context.startActivity(
                Intent(Intent.ACTION_DIAL).apply {
                    // Spaces are stripped and a "+" is prepended, so "54 11 1234" dials
                    // "tel:+54111234".
                    data = Uri.parse("tel:+${phone.replace(" ", "")}")
                }
            )
        } catch (e: ActivityNotFoundException) {
            Logger.e("Phone error: ${e.localizedMessage}", e)
            Snackbar.make(holder.binding.root, R.string.error_generic, Snackbar.LENGTH_SHORT)
                .show()
        }
    }
}

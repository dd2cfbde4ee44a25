/*
 * Binds one RowUiGasStation to a GasStationListItemBinding and forwards clicks on the row and on
 * several of its views to the adapter's callbacks as the row's UiGasStation. bind fills icons,
 * visibility, costs, name, address, hours, distance and offers, and tints the price and cost views
 * from the relative price of the cheapest offer for the selected fuel type. A holder is reused for
 * different rows, so each bind replaces the click listeners and sets views again from the new row.
 */
package gasstation.ui

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteIconResources
import app.gasstation.ui.GasFormatter
import app.gasstation.ui.RowUiGasStation
import app.gasstation.ui.UiGasStation
import app.icons.IconResources
import app.productlist.ProductTypeAndPriceAdapter
import app.report.hide
import app.report.show
import com.torravel.submodulegas.databinding.GasStationListItemBinding
import com.torravel.submodulegas.domain.entities.RelativePrice
import androidx.appcompat.content.res.AppCompatResources
import java.math.RoundingMode

class GasStationViewHolder(
    private val binding: GasStationListItemBinding,
    private val onStationSelected: (UiGasStation) -> Unit,
    private val onLocationPressed: (UiGasStation) -> Unit,
    private val onNavigatePressed: (UiGasStation) -> Unit,
    private val onHistoricChange: (UiGasStation) -> Unit,
    private val onFavoritePressed: (UiGasStation) -> Unit,
    private val context: Context
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Used first in init, so it exists from construction and the same instance serves every later
     * bind.
     */
    private val productAdapter by lazy { ProductTypeAndPriceAdapter() }

    init {
        binding.u.apply {
            adapter = productAdapter
            // Inside apply, this.context is binding.u's own context, not the context constructor
            // property.
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        }
    }

    private fun onStationClicked(gasStation: RowUiGasStation, view: View) {
        onStationSelected(gasStation.gasStation)
    }

    private fun onHistoricClicked(listItem: RowUiGasStation, view: View) {
        onHistoricChange(listItem.gasStation)
    }

    private fun onLocationClicked(listItem: RowUiGasStation, view: View) {
        onLocationPressed(listItem.gasStation)
    }

    private fun onNavigateClicked(listItem: RowUiGasStation, view: View) {
        onNavigatePressed(listItem.gasStation)
    }

    private fun onFavoriteClicked(listItem: RowUiGasStation, view: View) {
        onFavoritePressed(listItem.gasStation)
    }

    fun bind(rowUiGasStation: RowUiGasStation) {
        val gasStation = rowUiGasStation.gasStation
        // The listeners capture rowUiGasStation, so they are set again on every bind; older ones
        // would report the row this holder showed before.
        binding.root.setOnClickListener { view ->
            onStationClicked(rowUiGasStation, view)
        }

        binding.p.setOnClickListener { view ->
            onHistoricClicked(rowUiGasStation, view)
        }

        binding.q.setOnClickListener { view ->
            onLocationClicked(rowUiGasStation, view)
        }

        binding.t.setOnClickListener { view ->
            onNavigateClicked(rowUiGasStation, view)
        }

        // Favorites button icon
        binding.j.setImageResource(
            if (gasStation.isFavorite) {
                FavoriteIconResources.favoriteChecked
            } else {
                FavoriteIconResources.favoriteUnchecked
            }
        )

        // Favorites button listener
        binding.j.setOnClickListener { view ->
            onFavoriteClicked(rowUiGasStation, view)
        }

        // Favorites button visibility
        if (rowUiGasStation.isSelected) {
            binding.i.visibility = View.VISIBLE
            // Only when a tank filling cost is known
            if (gasStation.tankFillingCost != null) {
                binding.j.show()
            }
        } else {
            binding.i.visibility = View.GONE
            // Only when a tank filling cost is known
            if (gasStation.tankFillingCost != null) {
                binding.j.hide()
            }
        }
        // Driving cost
        gasStation.drivingToStationCost?.let { driveCost ->
            driveCost.setScale(2, RoundingMode.HALF_EVEN)
            binding.g.show()
            binding.h.show()
            val driveCostTextValue =
                driveCost.setScale(2, RoundingMode.HALF_EVEN)
            binding.h.text = "${driveCostTextValue}€"
        } ?: run {
            binding.h.hide()
            binding.g.hide()
        }

        // Tank filling cost
        gasStation.tankFillingCost?.let { fillTankCost ->
            binding.k.show()
            binding.l.show()
            val filTankCostTextValue =
                fillTankCost.setScale(2, RoundingMode.HALF_EVEN)
            binding.l.text = "${filTankCostTextValue}€"
        } ?: run {
            binding.k.hide()
            binding.l.hide()
        }

        // Station name
        binding.n.text = gasStation.stationName
        binding.c.text = GasFormatter.formatLocation(gasStation)
        binding.b.text = GasFormatter.formatFullAddress(gasStation)
        binding.v.text = gasStation.operationHours

        productAdapter.updateItems(gasStation.offer)

        // Lowest price among offers of the selected fuel type, for example 1.55 from offers at
        // 1.60 and 1.55; with no matching offer it is null and the placeholder is shown.
        val fuelPrice = gasStation.offer.filter {
            it.productType.fuelType == rowUiGasStation.selectedFuelType
        }.minByOrNull {
            it.price
        }?.price
        if (fuelPrice != null) {
            // The relative price comes from the cheapest offer, the one whose price is shown.
            var relativePrice: RelativePrice? = null
            gasStation.findCheapestOffer(rowUiGasStation.selectedFuelType)?.also { offer ->
                relativePrice = offer.getRelativePrice(
                    gasStation.offerPercentiles!!
                )
            }
            // With no relative price, binding.w text and the tints keep the values from this
            // holder's previous bind.
            relativePrice?.let { price ->
                binding.w.text = GasFormatter.formatPrice(fuelPrice)
                // One ColorStateList, picked by GasFormatter.relativePriceColor, tints the price
                // background, two icons and both cost texts.
                val tintedColor = ContextCompat.getColorStateList(
                    itemView.context, GasFormatter.relativePriceColor(price)
                )
                binding.w.backgroundTintList = tintedColor
                binding.k.imageTintList = tintedColor
                binding.g.imageTintList = tintedColor
                binding.l.setTextColor(tintedColor)
                binding.h.setTextColor(tintedColor)
            }
        } else {
            binding.w.text = "--- €/L"
        }

        val distance = gasStation.distanceMeters
        if (distance != null) {
            binding.f.text = GasFormatter.formatDistance(distance)
            binding.f.show()
        } else {
            binding.f.hide()
        }
        // Both branches set binding.r, binding.x and the binding.m icon, so a reused holder does
        // not keep the other station type's look.
        if (gasStation.isTypeR) {
            binding.r.show()
            binding.x.show()
            binding.m.setImageDrawable(
                AppCompatResources.getDrawable(context, IconResources.privateStationIcon)
            )
        } else {
            binding.r.hide()
            binding.x.hide()
            binding.m.setImageDrawable(
                AppCompatResources.getDrawable(context, IconResources.publicStationIcon)
            )
        }
    }
}

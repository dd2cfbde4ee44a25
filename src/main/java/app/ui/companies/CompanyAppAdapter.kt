/*
 * Supplies a fixed list of CompanyApp entries to an Android list widget and shows each entry as a
 * benefit row with a display label and an image. getView reuses or inflates the row and binds it
 * through ListItemBenefitBinding. Two when blocks then map the entry to a hard-coded label and a
 * drawable id.
 */
package app.ui.companies

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.torravel.purchases.databinding.ListItemBenefitBinding
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import resources.DrawableIds
import resources.LayoutIds

class CompanyAppAdapter(
    private val context: Context,
    val apps: List<CompanyApp>,
) : BaseAdapter() {
    override fun getCount(): Int = apps.size
    /**
     * Returns the CompanyApp at that position, and an index outside the list throws.
     */
    override fun getItem(position: Int): Any = apps[position]
    /**
     * Ids are just positions, so an item's id changes if the list order changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        // Reuses convertView when the list supplies one. Otherwise it inflates a new row without
        // attaching it to a parent.
        val binding =
            ListItemBenefitBinding.bind(
                convertView
                    ?: LayoutInflater.from(context).inflate(LayoutIds.listItemBenefit, null),
            )
        val app = apps[position]

        // This when is used as a value and has no else branch, so it must cover every CompanyApp.
        // Adding a new app therefore needs a label here and a drawable in the block below.
        binding.b.text =
            when (app) {
                CompanyApp.BarcelonaTransit -> "Barcelona"
                CompanyApp.SpainElectricityFares -> "Tarifas Luz Precio"
                CompanyApp.KissWeather -> "KISS Weather"
                CompanyApp.MadridPollution -> "Madrid Contaminación"
                CompanyApp.MadridTransit -> "Madrid MBC"
                CompanyApp.SanDiegoTransit -> "San Diego Bus Trolley Coaster"
                CompanyApp.SpainTides -> "Mareas Puertos y Playas"
                CompanyApp.ZaragozaTransit -> "Zaragoza BTC"
                CompanyApp.TallinnTransit -> "Tallinn Troll Buss Tramm"
                CompanyApp.SpainGasStations -> "Gasolineras"
            }

        val drawableRes =
            when (app) {
                CompanyApp.BarcelonaTransit -> DrawableIds.barcelonaTransit
                CompanyApp.SpainElectricityFares -> DrawableIds.spainElectricityFares
                CompanyApp.KissWeather -> DrawableIds.kissWeather
                CompanyApp.MadridPollution -> DrawableIds.madridPollution
                CompanyApp.MadridTransit -> DrawableIds.madridTransit
                CompanyApp.SanDiegoTransit -> DrawableIds.sanDiegoTransit
                CompanyApp.SpainTides -> DrawableIds.spainTides
                CompanyApp.ZaragozaTransit -> DrawableIds.zaragozaTransit
                CompanyApp.TallinnTransit -> DrawableIds.tallinnTransit
                CompanyApp.SpainGasStations -> DrawableIds.spainGasStations
            }

        binding.c.setImageResource(drawableRes)

        return binding.root
    }
}

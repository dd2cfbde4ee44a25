/*
 * Shows the price history of one gas station. It is opened through `start` with a station id,
 * which is passed to the Koin-provided view model. While the activity is started it collects the
 * view model's state. On success it draws a daily line chart for the selected product type and
 * fills a fuel-type dropdown. Picking an item calls back into the view model, whose next state
 * redraws the screen. The two non-success states toggle the error view and the progress bar.
 */
package com.torravel.submodulegas.lib.ui.activities

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import ads.AdUnitId
import ads.activity.BannerAdActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.fuel.GasStationsHistoricViewModel
import app.fuel.FuelResult
import app.gasstation.ui.GasFormatter
import app.gasstation.ui.HistoricUiGasStation
import com.torravel.gasentities.domain.entities.OfferPricesHistoric
import com.torravel.submodulegas.databinding.ActivityGasPricesHistoricBinding
import com.torravel.submodulegas.domain.entities.ProductType
import commonres.R
import app.report.hide
import app.report.show
import formatters.PriceAxisFormatter
import logging.Logger
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class GasPricesHistoricActivity : BannerAdActivity(AdUnitId.DefaultBanner) {

    companion object {
        /**
         * Stores the id under the same extra key that the view model parameter reads, so the two
         * strings must stay identical.
         */
        fun start(context: Context, stationId: String) {
            Logger.log("started")
            val intent = Intent(context, GasPricesHistoricActivity::class.java)
                .apply { putExtra("STATION_ID_EXTRA", stationId) }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityGasPricesHistoricBinding
    /**
     * The delegate is lazy and is first touched by the collector in onCreate. The `!!` makes the
     * activity throw there if it was launched without the station id extra.
     */
    private val viewModel: GasStationsHistoricViewModel by viewModel { parametersOf(intent?.getStringExtra("STATION_ID_EXTRA")!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is lateinit, so it must be inflated before any listener or collector reads
        // views.
        binding = ActivityGasPricesHistoricBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        // Retry only asks the view model to reload; the screen changes when the collector below
        // receives the resulting state.
        binding.errorView.retryButton.setOnClickListener { viewModel.refresh() }

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED. It is cancelled on stop
            // and relaunched on the next start, so no views are touched in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { gasStationsHistoricState ->
                    when (val requestState = gasStationsHistoricState.requestState) {
                        is FuelResult.Success -> {
                            binding.historicLayout.show()
                            binding.errorView.root.hide()
                            // Passes the price list of the currently selected type, which can be
                            // null; in that case the chart keeps whatever it showed before.
                            drawPriceChartFor(gasStationsHistoricState.currentLocalDate, gasStationsHistoricState.selectedProductType, getPricesForType(requestState.gasStation.offerPricesHistoric, gasStationsHistoricState.selectedProductType))
                            // Runs on every success emission, so the adapter and click listener
                            // are rebuilt each time the selection changes.
                            populateViews(requestState.gasStation, gasStationsHistoricState.selectedProductType)
                            binding.progressBar.hide()
                            binding.takeAWhileTV.hide()
                        }
                        FuelResult.Loading -> {
                            binding.historicLayout.hide()
                            binding.errorView.root.show()
                            binding.progressBar.hide()
                        }
                        FuelResult.Empty -> {
                            binding.historicLayout.hide()
                            binding.errorView.root.hide()
                            binding.progressBar.show()
                        }
                    }
                }
            }
        }
    }

    private fun populateViews(gasStation: HistoricUiGasStation, selectedFuelType: ProductType) {
        // Names are mapped in the order of availableProductTypes, so dropdown position i matches
        // `availableProductTypes[i]` in the click listener.
        val productTypesToString: MutableList<String> = gasStation.availableProductTypes.map { GasFormatter.fuelTypeName(it.fuelType,this@GasPricesHistoricActivity) }.toMutableList()
        binding.stationNameTV.text = gasStation.gasStation.stationName
        binding.stationAddressTV.text = GasFormatter.formatFullAddress(gasStation.gasStation)
        binding.fuelTypeInputLayout.editText?.setText(GasFormatter.fuelTypeName(selectedFuelType.fuelType,this@GasPricesHistoricActivity))
        binding.fuelTypeSelector.setAdapter(ArrayAdapter(this, R.layout.fuel_type_item, productTypesToString))
        // The position i indexes availableProductTypes directly; this relies on the adapter list
        // and that list having the same order and length.
        binding.fuelTypeSelector.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
            viewModel.selectProductType(gasStation.availableProductTypes[i])
            Logger.log(gasStation.availableProductTypes[i].toString())
        }
    }

    /**
     * This is a `when` expression with no else branch, so adding a ProductType value fails to
     * compile until it gets a branch here.
     */
    private fun getPricesForType(historicPrices: OfferPricesHistoric, selectedProductType: ProductType): List<Double>? = when (selectedProductType) {
        ProductType.BioDiesel -> historicPrices.pricesHistoricBioDiesel
        ProductType.BioEthanol -> historicPrices.pricesHistoricBioEthanol
        ProductType.CompressedNaturalGas -> historicPrices.pricesHistoricCompressedNaturalGas
        ProductType.DieselA -> historicPrices.pricesHistoricDieselA
        ProductType.DieselB -> historicPrices.pricesHistoricDieselB
        ProductType.DieselPremium -> historicPrices.pricesHistoricDieselPremium
        ProductType.LiquidNaturalGas -> historicPrices.pricesHistoricLiquidNaturalGas
        ProductType.LiquidPetrolGasses -> historicPrices.pricesHistoricLiquidPetrolGasses
        ProductType.Unleaded95E10 -> historicPrices.pricesHistoricUnleaded95E10
        ProductType.Unleaded95E5 -> historicPrices.pricesHistoricUnleaded95E5
        ProductType.Unleaded98E10 -> historicPrices.pricesHistoricUnleaded98E10
        ProductType.Unleaded98E5 -> historicPrices.pricesHistoricUnleaded98E5
    }

    private fun drawPriceChartFor(currentLocalDate: LocalDate, selectedFuelType: ProductType, priceHistoryOfChosenPetrol: List<Double>?) {
        // A null history draws nothing and leaves the previous chart data in place.
        if (priceHistoryOfChosenPetrol != null) {
            val entries: MutableList<Entry> = mutableListOf()
            val entryLabels: MutableList<String> = mutableListOf()
            // The history is treated as one price per day ending the day before currentLocalDate.
            // For example, three prices with a current date of the 10th give a start of the 7th
            // and labels 7, 8, 9.
            val historyStartDate = currentLocalDate.minusDays(priceHistoryOfChosenPetrol.size.toLong())
            priceHistoryOfChosenPetrol.forEachIndexed { index, historicPrice ->
                val date = historyStartDate.plusDays(index.toLong())
                // X values are list indices rather than dates, which lets IndexAxisValueFormatter
                // turn each index into its day label.
                entries.add(Entry(index.toFloat(), historicPrice.toFloat()))
                // Only the day of month is kept, so labels repeat across months.
                entryLabels.add(date.dayOfMonth.toString())
            }
            val dataSet = LineDataSet(entries, GasFormatter.productTypeName(selectedFuelType,this@GasPricesHistoricActivity))
            with(dataSet) {
                color = (ContextCompat.getColor(this@GasPricesHistoricActivity, R.color.chart_line))
                circleColor = (ContextCompat.getColor(this@GasPricesHistoricActivity, R.color.chart_line))
            }
            // The chart holds a single data set for the chosen product type.
            val data = LineData(ArrayList<ILineDataSet>().apply { add(dataSet) })
            with(binding.priceChart) {
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                // An empty description suppresses the chart's default description text.
                description.text = ""
                axisRight.setEnabled(false)

                this.data = data

                // The legend is hidden because only one line is drawn.
                legend.setEnabled(false)

                (this.data as LineData).setDrawValues(false)

                // Customize y-axis
                axisLeft.valueFormatter = PriceAxisFormatter()

                // Customize x-axis
                xAxis.valueFormatter = IndexAxisValueFormatter(entryLabels)
                // This puts the axis floor 0.005 below the lowest price, so the lowest point sits
                // just above the bottom. For example, a minimum price of 1.459 gives a floor of
                // 1.454. It reads yMin from the data set, so it must run after the entries are
                // added.
                axisLeft.setAxisMinimum(dataSet.yMin - 0.005f)

                // Forces a redraw so the new data and axis settings take effect.
                invalidate()
            }
        }
    }

}

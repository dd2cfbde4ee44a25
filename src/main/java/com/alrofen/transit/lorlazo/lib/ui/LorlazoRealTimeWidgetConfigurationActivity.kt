/*
 * Lets the user choose the stop shown by a home-screen real-time widget and returns the result to
 * the launcher. onCreate marks the result as cancelled, reads the widget id, sets up the station
 * autocomplete through stopAdapter and then asks the presenter to load stops. The view callbacks
 * of LorlazoWidgetStopPresenter drive the rest: showStops feeds the list into the autocomplete,
 * and showWidgetStop saves the selected stop for the widget and closes with RESULT_OK. Tapping a
 * suggestion calls presenter.selectStop with the widget id from the launching intent.
 */
package com.alrofen.transit.lorlazo.lib.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Toast
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.lorlazo.presenter.LorlazoWidgetStopPresenter
import logging.Logger
import app.map.ui.AutocompleteConfigurator
import app.map.ui.AutocompleteSetup
import app.report.setLineIdsWithDayNightColors
import resources.LayoutIds
import resources.StringResources
import resources.ThemeColors
import ads.AdUnitId
import ads.activity.BannerAdActivity
import com.alrofen.transit.lorlazo.databinding.ActivityLorlazoRealTimeWidgetConfigurationBinding
import com.alrofen.transit.lorlazo.databinding.AutocompleteRealtimeBinding
import com.alrofen.transit.lorlazo.lib.ui.widget.LorlazoRealTimeWidgetProvider
import com.alrofen.transit.shared.mvp.domain.entities.core.StopInfo

class LorlazoRealTimeWidgetConfigurationActivity : BannerAdActivity(AdUnitId.DefaultBanner), LorlazoWidgetStopPresenter.LorlazoWidgetStopView, AutocompleteConfigurator<StopInfo> {
    private lateinit var binding:ActivityLorlazoRealTimeWidgetConfigurationBinding
    private val stopAdapter: AutocompleteSetup<StopInfo> = AutocompleteSetup<StopInfo>()
    /**
     * Koin's inject is lazy, so the presenter is built on first use, with this activity passed as
     * its view parameter.
     */
    private val presenter: LorlazoWidgetStopPresenter by inject { parametersOf(this) }

    /**
     * Replaces the suggestions in the autocomplete adapter. showStops converts the presenter's
     * list into an array and passes it here.
     */
    fun submitStops(items: Array<StopInfo>){
        stopAdapter.bindItems(items)
    }

    /**
     * Passes every setting unchanged to stopAdapter. The call in onCreate leaves out
     * sortingComparator.
     */
    override fun configure(
        context: Context, 
        autoCompleteTextView: AutoCompleteTextView, 
        failMessage: String, 
        layoutResId: Int, 
        viewMapper: (View?, StopInfo) -> View, 
        toStringConverter: (StopInfo) -> String, 
        onClickAction: (StopInfo) -> Unit, 
        sortingComparator: Comparator<StopInfo>?
    ) {
        stopAdapter.configure(
            context, 
            autoCompleteTextView, 
            failMessage, 
            layoutResId, 
            viewMapper, 
            toStringConverter, 
            onClickAction, 
            sortingComparator
        )
    }

    /**
     * Saves the stop under this widget id before it reports success. The result intent must carry
     * EXTRA_APPWIDGET_ID so the host knows which widget has been configured.
     */
    override fun showWidgetStop(appWidgetId:Int, stopInfo: StopInfo) {
        LorlazoRealTimeWidgetProvider.saveStop(this, appWidgetId, stopInfo)
        val resultValue: Intent = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }

        setResult(RESULT_OK, resultValue)
        finish()
    }

    override fun showStops(stops: List<StopInfo>) {
        submitStops(stops.toTypedArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLorlazoRealTimeWidgetConfigurationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Sets a cancelled result before any other step, so that leaving the screen before a stop
        // is picked does not add the widget.
        setResult(RESULT_CANCELED)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // If the intent has no extras, extras is null and the elvis operator gives
        // INVALID_APPWIDGET_ID. The same value results when the extras lack the key.
        val appWidgetId: Int = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            val msg = "Invalid AppWidgetId"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            Logger.e(msg, IllegalArgumentException(msg))
            finish()
        }

        configure(
            context = this,
            autoCompleteTextView = binding.statitonActv,
            failMessage = getString(StringResources.autocompleteFailMessage),
            layoutResId = LayoutIds.autocompleteRealtime,
            viewMapper = { itemView, stopInfo ->
                AutocompleteRealtimeBinding.bind(itemView!!).apply {
                    descriptionTv.text = stopInfo.description
                    this@LorlazoRealTimeWidgetConfigurationActivity.setLineIdsWithDayNightColors(stopInfo.lineIds, originTv, ThemeColors.autocompleteLineColor)
                }
                itemView
            },
            toStringConverter = { stopInfo -> stopInfo.description },
            onClickAction = { stopInfo -> presenter.selectStop(stopInfo, appWidgetId) }
        )

        binding.statitonActv.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag value 1 is InputMethodManager.SHOW_IMPLICIT. The keyboard opens on the focused
        // field so the user can type at once.
        imm.showSoftInput(binding.statitonActv, 1)

        // Runs after configure, so the adapter is ready before any stops arrive through showStops.
        presenter.loadStops()
    }
}

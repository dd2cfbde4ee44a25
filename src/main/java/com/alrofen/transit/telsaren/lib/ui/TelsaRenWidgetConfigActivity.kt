/*
 * Lets the user pick a stop for a home-screen widget and ties that choice to the widget id the
 * launcher passed in. onCreate first sets a cancelled result, reads the widget id, disables the
 * input and wires the autocomplete with a row renderer and a click handler. The view model's state
 * then either fills the list and enables the input, or shows an error toast and closes. Picking a
 * stop saves a TelsaRenWidget, draws it through TelsaRenWidgetProvider, and returns RESULT_OK
 * carrying the same id.
 */
package com.alrofen.transit.telsaren.lib.ui

import ads.activity.SimpleAdsActivity
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import app.map.ui.AutocompleteConfigurator
import app.map.ui.AutocompleteSetup
import com.alrofen.transit.telsaren.databinding.ActivityTelsarenWidgetConfigBinding
import com.alrofen.transit.telsaren.domain.entities.TelsaRenWidget
import com.alrofen.transit.telsaren.lib.ui.widget.TelsaRenWidgetProvider
import com.alrofen.transit.shared.mvp.domain.entities.core.UiStop
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.transit.shared.mvp.presenter.BasePresenter
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import binders.FavoriteStore
import app.report.dpToPx
import app.telsaren.favorites.StopListViewModel
import lines.LineAttr
import lines.LineResources
import lines.LineRowIds
import lines.LineRowLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import preferences.InterBusRepositoryImpl

/**
 * Configuration screen for an TelsaRen widget. Picking a stop from the autocomplete list saves it
 * under this widgetId, draws the widget, and only then returns RESULT_OK.
 */
class TelsaRenWidgetConfigActivity : SimpleAdsActivity(), AutocompleteConfigurator<UiStop> {

    private lateinit var viewBinding: ActivityTelsarenWidgetConfigBinding
    /**
     * Starts as INVALID_APPWIDGET_ID and is read once in onCreate; the saved record and the result
     * intent both use this value. Only this class can set it, though others can read it.
     */
    var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
        private set
    /**
     * Owns the autocomplete adapter state; configure sets it up in onCreate before the state
     * observer is registered, so showStops always binds into a configured adapter.
     */
    private val stopAdapter = AutocompleteSetup<UiStop>()
    /**
     * Maps each line to a colour resource for its chip.
     */
    private val colorResolver: FavoriteStore by inject()

    private val viewModel by viewModel<StopListViewModel>()

    /**
     * The same store is passed to saveWidget and then to showWidget, so the provider can read the
     * record that was just saved.
     */
    private val widgetStore: InterBusRepositoryImpl by inject<InterBusRepositoryImpl>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityTelsarenWidgetConfigBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Cancelled until a stop is picked, so backing out does not add the widget
        setResult(Activity.RESULT_CANCELED)

        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The !! throws if the launching intent has no extras at all; if the extras lack the key,
        // widgetId stays INVALID_APPWIDGET_ID.
        widgetId = intent.extras!!.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        // Kept disabled until a Success state binds the stops, so the user cannot type against an
        // empty list.
        viewBinding.textInputLayout.isEnabled = false

        // The text shown after a pick joins humanId and description, e.g. humanId "123" with
        // description "Main St" gives "123 - Main St". The sorting comparator is left to the
        // interface's default.
        configure(
            context = this,
            autoCompleteTextView = viewBinding.autoCompleteText,
            failMessage = getString(LineResources.no_items_found),
            layoutResId = LineRowLayout.telsaren_line_row_2,
            viewMapper = { rowView, stop ->

                val rowView = rowView!!
                rowView.findViewById<TextView>(LineRowIds.line_row_2_stop_desc).text =
                    stop.stop.description

                rowView.findViewById<TextView>(LineRowIds.line_row_2_stop_human_id).text =
                    stop.stop.humanId

                rowView.findViewById<ChipGroup>(LineRowIds.line_row_2_chip_group).removeAllViews()

                stop.linesMap.values.toList().forEach { line ->
                    rowView.findViewById<ChipGroup>(LineRowIds.line_row_2_chip_group).addView(
                        Chip(this, null, LineAttr.lineChipStyle).also {
                            // The row's chip group is emptied before these chips are added, so a
                            // reused row shows only this stop's lines; the chips are display only.
                            it.isClickable = false
                            it.setChipBackgroundColorResource(colorResolver.colorFor(line))
                            // Chips wrap their text horizontally and have a fixed 20dp height,
                            // converted to pixels.
                            it.layoutParams = ChipGroup.LayoutParams(
                                ChipGroup.LayoutParams.WRAP_CONTENT,
                                this.dpToPx(20f)
                            )
                            it.text = line.humanId
                        }
                    )
                }

                return@configure rowView
            },
            toStringConverter = {
                "${it.stop.humanId} - ${it.stop.description}"
            },
            onClickAction = {
                widgetStore.saveWidget(
                    TelsaRenWidget(
                        appWidgetId = widgetId,
                        stopId = it.stop.id,
                        stopHumanId = it.stop.humanId,
                        description = it.stop.description
                    )
                )

                TelsaRenWidgetProvider.showWidget(this, widgetId, widgetStore)

                val resultValue = Intent().apply {
                    // The host matches the result to the widget through this extra, so it must be
                    // the same id that was read from the launching intent.
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                }

                setResult(RESULT_OK, resultValue)
                finish()

            }
        )


        viewModel.getState().observe(this, { state ->
            when (state) {
                is StopListViewModel.StopsState.Success -> {
                    // The list is copied to an array because bindItems takes an array; the input
                    // is enabled only after the items are bound.
                    showStops(state.list.toTypedArray())
                    viewBinding.textInputLayout.isEnabled = true
                }
                // The result is still RESULT_CANCELED from onCreate, so finishing here means no
                // widget is added.
                StopListViewModel.StopsState.Error -> {
                    Toast.makeText(
                        this,
                        LineResources.server_error,
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }.exhaustive
        })


    }


    /**
     * This screen has no presenter.
     */
    override fun getPresenter(): BasePresenter? = null

    /**
     * Forwards every argument unchanged to stopAdapter.
     */
    override fun configure(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutResId: Int,
        viewMapper: (view: View?, item: UiStop) -> View,
        toStringConverter: (item: UiStop) -> String,
        onClickAction: ((item: UiStop) -> Unit),
        sortingComparator: Comparator<UiStop>?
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
     * Passes the stops to the adapter that configure set up; the view model's Success branch calls
     * it.
     */
    fun showStops(items: Array<UiStop>) {
        stopAdapter.bindItems(items)
    }


}

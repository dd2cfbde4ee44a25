package app.weather.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.R
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter

/**
 * Controller class to manage the UI aspects related to the display of weather details.
 */
class WeatherWidgetController {

    /**
     * Set only by bindWidget; calling showWeather or showEmptyState before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var weatherWidget: ConstraintLayout

    /**
     * Binds the UI section to the provided view.
     *
     * @param weatherWidget The parent view.
     * @param onClick The action to perform when the view is clicked.
     */
    fun bindWidget(weatherWidget: ConstraintLayout, onClick: () -> Unit) {
        this.weatherWidget = weatherWidget

        // Must follow the assignment above. It clears any values left in the views, so the widget
        // shows placeholders until showWeather is called.
        showEmptyState()

        // The clicked view is passed along, but dispatchClick ignores it and only onClick runs.
        weatherWidget.setOnClickListener { view -> dispatchClick(onClick, view) }
    }

    /**
     * Dispatches a click event to the provided action.
     *
     * @param onClick The action to perform when the view is clicked.
     * @param v The clicked view.
     */
    private fun dispatchClick(onClick: () -> Unit, v: View) = onClick()

    /**
     * Updates the UI to display the provided weather information.
     *
     * @param weatherData The weather information.
     * @param userUnits The selected measurement units.
     */
    fun showWeather(weatherData: WeatherData, userUnits: Units) {

        // The main figure is the felt temperature, not the measured one. A null nowData or
        // todayData yields a null value, formatted the same way as in the empty state.
        weatherWidget.findViewById<TextView>(R.id.tempText).text = WeatherDataFormatter.tempFormatter(weatherData.nowData?.feltTemperature, userUnits)
        weatherWidget.findViewById<TextView>(R.id.maxTemperatureText).text = WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMax, userUnits)
        weatherWidget.findViewById<TextView>(R.id.minTemperatureText).text = WeatherDataFormatter.tempFormatter(weatherData.todayData?.tempMin, userUnits)
        weatherWidget.findViewById<ImageView>(R.id.weatherSymbol).setImageResource(WeatherDataFormatter.icon(weatherData.todayData?.iconId))
    }

    /**
     * Resets the UI to an empty state (without weather information).
     */
    fun showEmptyState() {
        weatherWidget.findViewById<TextView>(R.id.tempText).text = WeatherDataFormatter.tempFormatter(null, Units.SI)
        weatherWidget.findViewById<TextView>(R.id.maxTemperatureText).text = WeatherDataFormatter.tempFormatter(null, Units.SI)
        weatherWidget.findViewById<TextView>(R.id.minTemperatureText).text = WeatherDataFormatter.tempFormatter(null, Units.SI)
        weatherWidget.findViewById<ImageView>(R.id.weatherSymbol).setImageResource(WeatherDataFormatter.icon(null))
    }
}

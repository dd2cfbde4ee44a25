package app.weather.ui2

import androidx.core.content.ContextCompat
import app.report.dpToPx
import com.torravel.weather.domain.entities.MinuteData
import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainBinding
import com.torravel.weathersubmodule.lib.entities.WeatherDataFormatter
import theme.ColorResources

class RainBarViewHolder(private val binding: ListItemNextMinutesRainBinding) : RainAdapter.RainViewHolder(binding.root) {

    /**
     * Maps value onto 0..1 between the references. Equal references give NaN or infinity.
     */
    private fun normalize(lowReference: Double, highReference: Double, value: Double): Double {
        return (value - lowReference) / (highReference - lowReference)
    }

    fun bind(minuteData: MinuteData?, ordinal: Int, min: Double, max: Double) {
        val precipIntensity = minuteData?.precipIntensity
        // Null and zero intensity both show the no-data color at the layout's bar height.
        if (precipIntensity == null || precipIntensity == 0.0) {
            // No rain: use the no-data color
            binding.c.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    ColorResources.noDataColor
                )
            )
            val layoutParams = binding.c.layoutParams
            layoutParams.height = itemView.context.dpToPx(8f)
            binding.c.layoutParams = layoutParams
        } else {
            binding.c.setBackgroundColor(
                WeatherDataFormatter.rainIntensityColor(
                    binding.root.context,
                    precipIntensity
                )
            )

            val baseSize = 4 // Always show at least some height
            // Values above 10 never scale, so the reference top is held at 10.
            val maxRainIntensity = if (max <= 10.0) max else 10.0 // Cap at 10 for height calculation
            val maxSize = 20 // Maximum height for capped values

            val height = if (precipIntensity <= 10.0) {
                // Linear scaling for values <= 10: from baseSize to maxSize
                val normalizedIntensity = if (maxRainIntensity == min) 1.0 else normalize(min, maxRainIntensity, precipIntensity)
                // With min 0, max 5 and 2.5: 0.5 × (20 − 4) + 4 = 12 dp.
                itemView.context.dpToPx((normalizedIntensity * (maxSize - baseSize)).toFloat() + baseSize)
            } else {
                // For values > 10, show at maximum height (20)
                itemView.context.dpToPx(maxSize.toFloat())
            }

            val layoutParams = binding.c.layoutParams
            layoutParams.height = height
            binding.c.layoutParams = layoutParams
        }
    }
}

package app.weather.ui2

import com.torravel.weathersubmodule.databinding.ListItemNextMinutesRainSpacerBinding

class SpacerViewHolder(private val binding: ListItemNextMinutesRainSpacerBinding) : RainAdapter.RainViewHolder(binding.root) {
    // Spacers have no content to bind
    fun bind() {}
}

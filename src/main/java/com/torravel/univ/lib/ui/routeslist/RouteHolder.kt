/*
 * Binds a UnivRoute into a list row. The configuration features for its agencyAndType decide
 * between a drawn route logo and the humanId on a tinted background, and the route name is always
 * set. Both collaborators come from Koin and are resolved lazily on first access.
 */
package com.torravel.univ.lib.ui.routeslist

import providers.ConfigurationsProvider
import providers.RepositoryStore

import android.graphics.Color
import android.view.View

import com.torravel.univ.databinding.ViewHolderRouteBinding
import com.torravel.univ.domain.entities.UnivRoute

import list.BaseViewHolder

import app.report.hide
import app.report.show

import androidx.core.graphics.drawable.DrawableCompat

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RouteHolder(itemView: View)
	: BaseViewHolder<UnivRoute>(itemView), KoinComponent {

	private val routeRenderer: RepositoryStore by inject()

	private val configurationsProvider: ConfigurationsProvider by inject()

	override fun fillWithData(item: UnivRoute) {
		val binding = ViewHolderRouteBinding.bind(itemView)

		// Each branch shows one view and hides the other, so a recycled row never keeps both the
		// logo and the humanId visible.
		if (configurationsProvider.getConfigurationFeatures(item.agencyAndType).hasCustomRouteIcons) {
			routeRenderer.drawRouteLogo(item, binding.routeLogo)
			binding.routeLogo.show()
			binding.routeHumanIdTv.hide()
		} else {
			// Without a custom icon the human id is shown on a background tinted with the route color
			val color = configurationsProvider.getConfigurationFeatures(item.agencyAndType)
				.defaultRouteIconColoringLogic(item)
			binding.routeHumanIdTv.text = item.humanId
			// mutate() keeps this tint off a background drawable shared with other rows. The color
			// arrives without '#', so "1A2B3C" is parsed as "#1A2B3C", and an unparsable value
			// makes parseColor throw.
			DrawableCompat.setTint(binding.routeHumanIdTv.background.mutate(), Color.parseColor("#$color"))
			binding.routeLogo.hide()
			binding.routeHumanIdTv.show()
		}

		binding.routeNameTv.text = item.name
	}
}

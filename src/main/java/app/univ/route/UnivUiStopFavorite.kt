/*
 * Pairs a UI stop with its favorite record; stop simply returns uiStop under another name.
 */
package app.univ.route

import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.domain.entities.UnivUiStop

data class UnivUiStopFavorite(
    val uiStop: UnivUiStop,
    val favorite: UnivFavorite,
) {
    val stop: UnivUiStop get() = uiStop
}

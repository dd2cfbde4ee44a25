/*
 * Holds one widget row: route, destination head and absolute arrival time.
 */
package univ.widget

import com.torravel.univ.domain.entities.UnivRoute
import java.time.ZonedDateTime

data class UnivWidgetRowItem(
    val route: UnivRoute,
    val head: String,
    val zonedDateTime: ZonedDateTime
)

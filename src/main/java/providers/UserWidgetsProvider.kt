package providers

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType

/**
 * The stop each home-screen widget of the generic transit module shows.
 */
interface UserWidgetsProvider {
    /** Null when no stop is stored for this widget. */
    fun getUserWidget(appWidgetId: Int): UserWidget?

    fun removeUserWidget(appWidgetId: Int)

    data class UserWidget(val agencyAndId: UnivAgencyAndId, val agencyAndType: UnivAgencyAndType)
}

package app.univ.repository

import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivElementsContainer
import result.Result2

/** The whole static data (routes, stops, shapes) of one agency and route type. */
interface ElementsRepository {
    suspend fun fetchElements(type: UnivAgencyAndType): Result2<UnivElementsContainer, String>
}

/*
 * Converts favorites to and from the Firebase storage model, and builds a key from the
 * agency-and-id string and the type.
 */
package app.transit

import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivFavorite
import com.torravel.univ.lib.entities.FirebaseUnivFavModel

fun UnivFavorite.toFirebaseModel(): FirebaseUnivFavModel = FirebaseUnivFavModel(
    this.composedId.agency,
    this.type,
    this.composedId.id,
    this.customName
)

/**
 * This throws NullPointerException if a, i or t is null; only n may be missing.
 */
fun FirebaseUnivFavModel.toUnivFavorite() = UnivFavorite(
    composedId = UnivAgencyAndId(this.a!!, i!!),
    type = this.t!!,
    customName = this.n
)

fun UnivFavorite.toFavoriteKey() = "${this.composedId.agencyAndIdString}_${type}"

/*
 * Plain value holder of four nullable fields, each defaulting to null, marked @Keep.
 */
package com.torravel.univ.lib.entities

import androidx.annotation.Keep

@Keep
data class FirebaseUnivFavModel(
   val a: String? = null,
   val t: Int? = null,
   val i: String? = null,
   val n: String? = null
)

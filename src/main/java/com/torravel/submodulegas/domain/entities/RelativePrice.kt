/*
 * Lists the five price bands, from most expensive to cheapest, that getRelativePrice assigns from
 * percentiles.
 */
package com.torravel.submodulegas.domain.entities

sealed class RelativePrice {
    object MostExpensive: RelativePrice()
    object Expensive: RelativePrice()
    object Median: RelativePrice()
    object Cheap: RelativePrice()
    object Cheapest: RelativePrice()
}

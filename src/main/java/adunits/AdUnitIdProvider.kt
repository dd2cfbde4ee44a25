package adunits

import ads.AdUnitId

/**
 * Ad unit ids for each placement, and the share of banners that are collapsible.
 */
interface AdUnitIdProvider {
    fun getAdUnitId(placement: AdUnitId): String
    fun getCollapsibleRatio(): Long
}

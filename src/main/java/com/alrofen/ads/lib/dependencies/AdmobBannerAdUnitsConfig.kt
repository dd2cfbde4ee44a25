/*
 * Holds the AdMob app ID and the banner ad unit IDs as one immutable value. allAdUnits holds only
 * the fourteen adUnitFloor_ fields and leaves out admobAppId, testAdUnit, adUnitFirstBanner and
 * adUnitAdmobManagedBanner.
 */
package com.alrofen.ads.lib.dependencies

data class AdmobBannerAdUnitsConfig(
    val admobAppId: String,
    val testAdUnit: String,
    val adUnitFirstBanner: String,
    val adUnitFloor_4_00: String,
    val adUnitFloor_3_00: String,
    val adUnitFloor_2_00: String,
    val adUnitFloor_1_50: String,
    val adUnitFloor_1_00: String,
    val adUnitFloor_0_70: String,
    val adUnitFloor_0_50: String,
    val adUnitFloor_0_35: String,
    val adUnitFloor_0_20: String,
    val adUnitFloor_0_10: String,
    val adUnitFloor_0_08: String,
    val adUnitFloor_0_06: String,
    val adUnitFloor_0_04: String,
    val adUnitFloor_0_00: String,
    val adUnitAdmobManagedBanner: String
) {
    /**
     * Built once on first read and then reused. Its order follows the field declarations, so index
     * 0 is adUnitFloor_4_00 and index 13 is adUnitFloor_0_00.
     */
    val allAdUnits: List<String> by lazy {
        listOf(
            adUnitFloor_4_00,
            adUnitFloor_3_00,
            adUnitFloor_2_00,
            adUnitFloor_1_50,
            adUnitFloor_1_00,
            adUnitFloor_0_70,
            adUnitFloor_0_50,
            adUnitFloor_0_35,
            adUnitFloor_0_20,
            adUnitFloor_0_10,
            adUnitFloor_0_08,
            adUnitFloor_0_06,
            adUnitFloor_0_04,
            adUnitFloor_0_00
        )
    }
}

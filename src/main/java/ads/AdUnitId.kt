package ads

sealed class AdUnitId(val fullName: String) {
    data object DefaultBanner : AdUnitId("ad_banner_default")
    data object DefaultOpenApp : AdUnitId("ad_open_app_default")

    /**
     * fullName is "ad_banner_" plus name, so BannerAd("home") gives "ad_banner_home".
     */
    data class BannerAd(val name: String) : AdUnitId("ad_banner_$name")

    companion object
}

/*
 * Maps the running app to its news endpoints and branding. The app is found by matching the
 * context's package name, with any ".debug" suffix dropped, against a fixed list. That result then
 * picks a notifications path, which is joined onto a host read from a Koin property to form the
 * base URL. Image and notification-list URLs are built from that base URL. For apps outside the
 * list, or without a branch here, the lookups throw IllegalArgumentException rather than returning
 * a fallback.
 */
package app.news

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import org.koin.mp.KoinPlatform
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import res.ColorResources
import res.IconResources
import res.StringResources

/**
 * Deeplink, URL and resource helpers of the news module, chosen by the running [CompanyApp].
 * */
object NewsDeeplinks {
    /**
     * Valid paths are
     * /mbc-notifications
     * /bcn-notifications
     * /zgz-notifications
     * /tnn-notifications
     * /sdo-notifications
     * */
    fun validateManifestPrefix(context: Context) {
        // The path comes from the package name. For the Barcelona app the string resource must
        // equal "/bcn-notifications", or require throws IllegalArgumentException with the message
        // below; an unlisted package throws earlier, inside getCompanyApp.
        val path = getNotificationsPath(getCompanyApp(context))
        require(
            context.getString(StringResources.newsAppPathPrefixForManifest) == path
        ) {
            "Please configure News Module string news_app_path_prefix_for_manifest to match $path in app module for proper deeplinking"
        }
    }

    /**
     * Read again on every access, so a Koin property set after startup still takes effect. If Koin
     * is not started or the property is absent, the built-in default host is used.
     */
    private val host: String
        get() = KoinPlatform.getKoinOrNull()?.getProperty(NEWS_BASE_URL_PROPERTY) ?: "https://news-cdn.example"

    /** Koin property giving the news server (scheme and host, no trailing "/"), so runs and tests can point at a local one. */
    const val NEWS_BASE_URL_PROPERTY = "news_base_url"

    /**
     * Only these apps resolve in getCompanyApp; if two shared a package name, the earlier one
     * would win because firstOrNull is used.
     */
    private val companyApps =
        listOf(
            CompanyApp.MadridTransit,
            CompanyApp.BarcelonaTransit,
            CompanyApp.ZaragozaTransit,
            CompanyApp.TallinnTransit,
            CompanyApp.SanDiegoTransit,
        )

    /**
     * The base URL ends with "/", so a leading "/" on imagePath is stripped to avoid "//". For
     * example, Barcelona with "/img/a.png" gives host + "/bcn-notifications/img/a.png".
     */
    fun buildImageUrl(context: Context, imagePath: String): String {
        return getBaseUrl(getCompanyApp(context)) + imagePath.removePrefix("/")
    }

    /**
     * Every supported branch yields host + path + "/", for example host + "/mbc-notifications/"
     * for Madrid. The else branch throws IllegalArgumentException instead of returning a default.
     */
    fun getBaseUrl(companyApp: CompanyApp): String {
        return when (companyApp) {
            CompanyApp.BarcelonaTransit -> {
                host +
                    getNotificationsPath(companyApp) + "/"
            }
            CompanyApp.MadridTransit -> {
                host +
                    getNotificationsPath(companyApp) + "/"
            }
            CompanyApp.ZaragozaTransit -> {
                host +
                    getNotificationsPath(companyApp) + "/"
            }
            CompanyApp.TallinnTransit -> {
                host +
                    getNotificationsPath(companyApp) + "/"
            }
            CompanyApp.SanDiegoTransit -> {
                host +
                    getNotificationsPath(companyApp) + "/"
            }
            else -> throw IllegalArgumentException(
                "This app requires specific configuration to handle deeplinks",
            )
        }
    }

    /**
     * Appends the file name to the base URL, so Tallinn gives host +
     * "/tnn-notifications/native_notifications.json". Unsupported apps already throw inside
     * getBaseUrl.
     */
    fun getNativeNotificationsUrl(companyApp: CompanyApp): String {
        return when (companyApp) {
            CompanyApp.BarcelonaTransit -> {
                getBaseUrl(companyApp) + "native_notifications.json"
            }
            CompanyApp.MadridTransit -> {
                getBaseUrl(companyApp) + "native_notifications.json"
            }
            CompanyApp.ZaragozaTransit -> {
                getBaseUrl(companyApp) + "native_notifications.json"
            }
            CompanyApp.TallinnTransit -> {
                getBaseUrl(companyApp) + "native_notifications.json"
            }
            CompanyApp.SanDiegoTransit -> {
                getBaseUrl(companyApp) + "native_notifications.json"
            }
            else -> throw IllegalArgumentException(
                "This app requires specific configuration to handle deeplinks",
            )
        }
    }

    /**
     * Valid return values for this function are
     * /bcn-notifications
     * /mbc-notifications
     * /zgz-notifications
     * /tnn-notifications
     * /sdo-notifications
     * */
    fun getNotificationsPath(companyApp: CompanyApp): String {
        // Each path starts with "/" and has no trailing slash; getBaseUrl adds the slash and
        // validateManifestPrefix compares against this exact form.
        return when (companyApp) {
            CompanyApp.BarcelonaTransit -> "/bcn-notifications"
            CompanyApp.MadridTransit -> "/mbc-notifications"
            CompanyApp.ZaragozaTransit -> "/zgz-notifications"
            CompanyApp.TallinnTransit -> "/tnn-notifications"
            CompanyApp.SanDiegoTransit -> "/sdo-notifications"
            else -> throw IllegalArgumentException(
                "This app requires specific configuration to handle deeplinks",
            )
        }
    }

    @ColorRes
    fun getAppColor(context: Context): Int {
        // getCompanyApp throws first for an unknown package, so this else is reached only if
        // companyApps gains an app without a branch here.
        return when (getCompanyApp(context)) {
            CompanyApp.BarcelonaTransit -> ColorResources.barcelonaTransit
            CompanyApp.MadridTransit -> ColorResources.madridTransit
            CompanyApp.ZaragozaTransit -> ColorResources.zaragozaTransit
            CompanyApp.TallinnTransit -> ColorResources.tallinnTransit
            CompanyApp.SanDiegoTransit -> ColorResources.sanDiegoTransit
            else -> throw IllegalArgumentException("Color not yet configured")
        }
    }

    @DrawableRes
    fun getAppIcon(context: Context): Int {
        // Same rule as getAppColor: the else branch is reached only by a listed app that has no
        // icon branch.
        return when (getCompanyApp(context)) {
            CompanyApp.BarcelonaTransit -> IconResources.barcelonaTransit
            CompanyApp.MadridTransit -> IconResources.madridTransit
            CompanyApp.ZaragozaTransit -> IconResources.zaragozaTransit
            CompanyApp.TallinnTransit -> IconResources.tallinnTransit
            CompanyApp.SanDiegoTransit -> IconResources.sanDiegoTransit
            else -> throw IllegalArgumentException("Icon not yet configured")
        }
    }

    fun getCompanyApp(context: Context): CompanyApp {
        // a trailing .debug is dropped from the package name before matching
        val packageName = context.packageName.removeSuffix(".debug")
        // When no listed app's packageName matches, requireNotNull throws IllegalArgumentException
        // with this message. For example, "x.debug" is matched as "x".
        return requireNotNull(
            companyApps.firstOrNull { it.packageName == packageName },
        ) {
            "This app requires specific configuration to handle deeplinks"
        }
    }
}

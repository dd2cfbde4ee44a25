/*
 * Context and Activity helpers for line-id text, connectivity and install checks, bitmap
 * rendering, Play Store navigation and support e-mail, none of which keeps state. The line-id
 * methods color text with ColorSpan and flags from SpanFlags. The store path chains:
 * openInGooglePlay uses isAppInstalled and launchApp, otherwise showAppInGooglePlayWithConsent
 * asks first, and only its confirm button calls openMarketPage, which falls back from the market
 * scheme to the web URL. sendFeedbackEmail builds its mail body from getDeviceInfo.
 */
package app.report

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.ConfigurationCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.analytics.Analytics
import logging.Logger
import app.res.SpanFlags
import app.res.StringIds
import app.span.ColorSpan
import com.alrofen.transit.shared.lib.ui.MailtoBuilder
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun Context.setLineIdsWithDayColor(lineIds: List<String>, textView: TextView, dayColorResId: Int) {
    // Ids are sorted as strings and joined with '-', so ["9", "10", "2"] becomes "10-2-9"; one
    // span colors the whole joined text, and the trailing space is left uncolored.
    textView.text = SpannableStringBuilder().also { builder ->
        val lineIdsJoined =
            lineIds.sorted().fold("") { concat, id -> if (concat.isEmpty()) id else "$concat-$id" }

        builder.append(lineIdsJoined.trim())
        builder.setSpan(
            ColorSpan(this@setLineIdsWithDayColor, dayColorResId, SpanFlags.lineTextColor),
            0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(" ")
    }
}

fun Context.setLineIdsWithDayNightColors(
    lineIds: List<String>,
    textView: TextView,
    dayColorResId: Int,
    nightColorResId: Int = SpanFlags.nightLineColor
) {
    textView.text = SpannableStringBuilder().apply {
        // Unlike setLineIdsWithDayColor, each id gets its own span followed by a space: ["N1",
        // "12"] gives "12 N1 " with 12 in the day color and N1 in the night color.
        lineIds.sorted().forEach { lineId ->
            append(lineId)
            // A case-sensitive substring test, so an uppercase N anywhere in the id selects the
            // night color; the range length - lineId.length to length covers exactly the id just
            // appended.
            if (lineId.contains("N")) {
                setSpan(
                    ColorSpan(this@setLineIdsWithDayNightColors, nightColorResId, SpanFlags.lineTextColor),
                    length - lineId.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                setSpan(
                    ColorSpan(this@setLineIdsWithDayNightColors, dayColorResId, SpanFlags.lineTextColor),
                    length - lineId.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            append(" ")
        }
    }
}

@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // On API 23 and up only Wi-Fi, cellular and VPN transports count; a missing active network or
    // missing capabilities gives false, and so does any other transport.
    return if (Build.VERSION.SDK_INT >= 23) {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
            else -> false
        }
    } else {
        // Below API 23 the deprecated NetworkInfo is used, and only a connected active network
        // counts.
        val networkInfo = connectivityManager.activeNetworkInfo
        networkInfo != null && networkInfo.isConnected
    }
}

fun Context.isAppInstalled(packageName: String): Boolean {
    return try {
        // A missing package raises NameNotFoundException, which is logged as an error and turned
        // into false.
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        Logger.e(e.localizedMessage ?: "null", e)
        false
    }
}

fun Context.dpToPx(dips: Float): Int {
    // Truncates toward zero: 11dp at density 2.625 is 28.875px and returns 28.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, resources.displayMetrics)
        .toInt()
}

fun Context.getFormattedString(baseResId: Int, param: String): String {
    // The resource string serves as a format pattern with one argument, so it needs exactly one
    // placeholder such as %s.
    return getString(baseResId).format(param)
}

/**
 * Collects this app's package and version, the build fields, the network operator and the locales
 * as language tags, split from their comma-joined form; each value that cannot be read becomes
 * "unknown".
 */
fun Context.getDeviceInfo(): SupportTechnicalReport {
    val packageInfo: PackageInfo? =
        try {
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    return SupportTechnicalReport(
        packageName,
        packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toString() }
            ?: "unknown",
        packageInfo?.versionName ?: "unknown",
        Build.MODEL,
        Build.BRAND,
        Build.DEVICE,
        Build.VERSION.SDK_INT.toString(),
        Build.VERSION.CODENAME,
        Build.VERSION.RELEASE,
        telephonyManager?.networkOperatorName ?: "unknown",
        ConfigurationCompat.getLocales(resources.configuration).toLanguageTags()
            .split(",")
    )
}

fun AppCompatActivity.hideKeyboard() {
    val view: View? = currentFocus
    view?.let { v ->
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}


fun Context.launchApp(packageName: String) {
    // A package without a launch intent makes this a silent no-op.
    packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
}

fun Context.drawableToBitmap(
    @DrawableRes id: Int,
    @ColorInt color: Int? = null,
    scale: Float = 1.0f
): Bitmap {
    // The !! throws NullPointerException when the resource cannot be loaded.
    val drawable = ContextCompat.getDrawable(this, id)!!
    // Size is the intrinsic size times scale, truncated: 24x24 at scale 1.5 gives 36x36; the
    // drawable needs a positive intrinsic size, since createBitmap rejects zero or negative
    // dimensions.
    val bitmap = Bitmap.createBitmap(
        (drawable.intrinsicWidth * scale).toInt(),
        (drawable.intrinsicHeight * scale).toInt(),
        Bitmap.Config.ARGB_8888
    )

    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    color?.let { drawable.setTint(it) }

    drawable.draw(canvas)
    return bitmap
}

fun Context.openInGooglePlay(packageName: String, referrer: String) {
    // Installed apps with a launch intent are launched directly. Otherwise the store page opens
    // only after the consent dialog.
    if (isAppInstalled(packageName) && packageManager.getLaunchIntentForPackage(packageName) != null
    ) launchApp(packageName) else showAppInGooglePlayWithConsent(
        packageName,
        referrer
    )
}

/**
 * Logs whether notifications are enabled, tagged with the SDK version.
 */
fun Context.logNotificationPermission() {
    val graphVersion = Build.VERSION.SDK_INT.toString()
    // The SDK level is the parameter of all three events, so each check logs one event and then
    // one more, marked yes or no.
    Analytics.logEventParam("NOTIF_PERM_CHECK", graphVersion)
    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
        Analytics.logEventParam("NOTIF_PERM_YES", graphVersion)
    } else {
        Analytics.logEventParam("NOTIF_PERM_NO", graphVersion)
    }
}

fun Context.openMarketPage(packageName: String, referrer: String) {
    try {
        // The referrer is appended right after the package id, so it has to carry its own query
        // separator, such as "&referrer=x".
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName$referrer"))
        )
    } catch (e: ActivityNotFoundException) {
        // The same details page then opens as an https URL; this second start is outside the try,
        // so its ActivityNotFoundException reaches the caller.
        Logger.e(e.localizedMessage ?: "null", e)
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName$referrer")
            )
        )
    }
}

fun Context.showAppInGooglePlayWithConsent(packageName: String, referrer: String) {
    // Only the confirm button opens the store; the cancel listener does nothing beyond the
    // dialog's own dismissal.
    MaterialAlertDialogBuilder(this)
        .setMessage(StringIds.openGooglePlayConsent)
        .setPositiveButton(StringIds.confirm) { _, _ -> openMarketPage(packageName, referrer) }
        .setNegativeButton(StringIds.cancel) { _, _ -> }
        .show()
}

fun Context.sendFeedbackEmail(emailRecipient: String, subject: String) {
    // The mail body is the device report from getDeviceInfo, formatted with the technicalReport
    // string, and the chooser is titled with the sendEmail string.
    val reportBody = getDeviceInfo().formatReport(getString(StringIds.technicalReport))

    startActivity(
        Intent.createChooser(
            MailtoBuilder.create(this)
                .addRecipient(emailRecipient)
                .setSubject(subject)
                .setBody(reportBody)
                .createIntent(), getString(StringIds.sendEmail)
        )
    )
}

/**
 *
 * @param id Vector drawable resource ID
 * @param color Tint color
 */
fun Context.vectorToBitmap(
    @DrawableRes id: Int,
    @ColorInt color: Int? = null,
    scale: Float = 1.0f
): Bitmap =
    VectorDrawableCompat.create(this.resources, id, null)!!.let { vector ->
        val bitmap = Bitmap.createBitmap(
            (vector.intrinsicWidth * scale).toInt(),
            (vector.intrinsicHeight * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )

        // Sizing follows drawableToBitmap: intrinsic size times scale, truncated. The !! above
        // throws when the resource cannot be loaded as a vector.
        val canvas = Canvas(bitmap)
        vector.setBounds(0, 0, canvas.width, canvas.height)
        color?.let { DrawableCompat.setTint(vector, it) }
        vector.draw(canvas)

        return@let bitmap
    }

/** The same as [Context.dpToPx], for callers that pass the context in. */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dips: Float): Int = context.dpToPx(dips)

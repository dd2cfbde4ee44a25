// Stand-in for firebase-dynamic-links-ktx (not served; the Java library firebase-dynamic-links is).
// Short links come from Google's Dynamic Links server, which can't be reached here, so
// shortLinkAsync builds the long dynamic link locally from the builder's parameters
// ({domainUriPrefix}/?link=...&apn=...&amv=...&utm_*=...&st=...&sd=...&si=...) and answers with it as
// the short link; the preview link is the same link with d=1. getDynamicLink reads an incoming link
// locally too: the `link` parameter of a dynamic link, else the opened link itself.
package com.google.firebase.dynamiclinks.ktx

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ShortDynamicLink

/** What Firebase.dynamicLinks gives: the entry point for building links. */
object LocalDynamicLinks {
    /** The deep link that [intent] opens the app with, or null when it carries no link. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data ?: return Tasks.forResult(null)
        val link = if (data.isHierarchical) data.getQueryParameter("link") ?: data.toString() else data.toString()
        return Tasks.forResult(IncomingLink(link))
    }

    private class IncomingLink(link: String) : PendingDynamicLinkData(link, 0, System.currentTimeMillis(), null)
}

val Firebase.dynamicLinks: LocalDynamicLinks
    get() = LocalDynamicLinks

class DynamicLinkBuilder {
    var link: Uri? = null
    var domainUriPrefix: String? = null
    internal val parameters = linkedMapOf<String, String>()
}

class AndroidParametersBuilder {
    var minimumVersion: Int = 0
}

class GoogleAnalyticsParametersBuilder {
    var source: String? = null
    var medium: String? = null
    var campaign: String? = null
}

class SocialMetaTagParametersBuilder {
    var title: String? = null
    var description: String? = null
    var imageUrl: Uri? = null
}

fun DynamicLinkBuilder.androidParameters(packageName: String, init: AndroidParametersBuilder.() -> Unit) {
    val builder = AndroidParametersBuilder().apply(init)
    parameters["apn"] = packageName
    if (builder.minimumVersion != 0) parameters["amv"] = builder.minimumVersion.toString()
}

fun DynamicLinkBuilder.googleAnalyticsParameters(init: GoogleAnalyticsParametersBuilder.() -> Unit) {
    val builder = GoogleAnalyticsParametersBuilder().apply(init)
    builder.source?.let { parameters["utm_source"] = it }
    builder.medium?.let { parameters["utm_medium"] = it }
    builder.campaign?.let { parameters["utm_campaign"] = it }
}

fun DynamicLinkBuilder.socialMetaTagParameters(init: SocialMetaTagParametersBuilder.() -> Unit) {
    val builder = SocialMetaTagParametersBuilder().apply(init)
    builder.title?.let { parameters["st"] = it }
    builder.description?.let { parameters["sd"] = it }
    builder.imageUrl?.let { parameters["si"] = it.toString() }
}

fun LocalDynamicLinks.shortLinkAsync(init: DynamicLinkBuilder.() -> Unit): Task<ShortDynamicLink> {
    val builder = DynamicLinkBuilder().apply(init)
    val prefix = requireNotNull(builder.domainUriPrefix) { "domainUriPrefix is required" }
    val link = requireNotNull(builder.link) { "link is required" }
    val uri = Uri.parse(prefix.removeSuffix("/") + "/").buildUpon()
        .appendQueryParameter("link", link.toString())
        .apply { builder.parameters.forEach { (key, value) -> appendQueryParameter(key, value) } }
        .build()
    val preview = uri.buildUpon().appendQueryParameter("d", "1").build()
    return Tasks.forResult(object : ShortDynamicLink {
        override fun getShortLink(): Uri = uri
        override fun getPreviewLink(): Uri = preview
        override fun getWarnings(): List<ShortDynamicLink.Warning> = emptyList()
    })
}

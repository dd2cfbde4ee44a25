package com.alrofen.common.updater.mvp.domain

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Update information read from JSON.
 */
@Serializable
data class RemoteUpdateInfo(
    /** Debug builds only if **true**.  */
    @SerializedName("do")
    @SerialName("do")
    val debugOnly: Boolean,
    /** Update from Google Play Market if **true**.  */
    @SerializedName("gp")
    @SerialName("gp")
    val downloadFromGooglePlay: Boolean,
    /** Open the update page in a browser if **true**.  */
    @SerializedName("web")
    @SerialName("web")
    val downloadFromWeb: Boolean,
    /** Application package name  */
    @SerializedName("p")
    @SerialName("p")
    val appPackage: String,
    /** Current version code  */
    @SerializedName("vc")
    @SerialName("vc")
    val versionCode: Long,
    @SerializedName("fuvc")
    @SerialName("fuvc")
    val forceUpdateVersionCode: Long,
    /** External download URL.  */
    @SerializedName("furl")
    @SerialName("furl")
    val externalUrl: String,
    /** Web page to open in browser  */
    @SerializedName("wurl")
    @SerialName("wurl")
    val webUrl: String,
    /** Version of schema.  */
    @SerializedName("v")
    @SerialName("v")
    val schemaVersion: Long
)

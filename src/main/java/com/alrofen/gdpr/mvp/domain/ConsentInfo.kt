/*
 * Immutable value holding whether app and third-party consent were given, and a consent date as
 * text.
 */
package com.alrofen.gdpr.mvp.domain

data class ConsentInfo(
    val appConsent: Boolean,
    val thirdPartyConsent: Boolean,
    val consentDateString: String,
)

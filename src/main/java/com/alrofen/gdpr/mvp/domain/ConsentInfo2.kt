/*
 * Immutable value holding only third-party consent and its consent date as text.
 */
package com.alrofen.gdpr.mvp.domain

data class ConsentInfo2(
    val thirdPartyConsent: Boolean,
    val consentDateString: String,
)

/*
 * Registers Koin definitions for the consent screens. Presenters and view models are rebuilt on
 * each request from injected services and URL properties. The remote consent provider, the consent
 * requester and the two logo resource ids are shared singletons. buildArgs supplies the property
 * map that these lookups read, so it must be loaded before any definition is resolved.
 */
package p5

import consent.ConsentManager
import consent.FirestoreConsentRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import t5.ConsentProvider
import t5.ConsentRequester
import app.gdpr.GdprConsentPresenter
import app.gdpr.GdprNoticePresenter
import app.gdpr2.ConsentScreenViewModel
import app.gdpr2.GdprViewModel
import app.gdpr2.LegacyGdprViewModel
import app.gdpr2.TermsViewModel

/** Koin properties read by [gdprModule]. */
fun buildArgs(urlTermsOfUse: String, urlPrivacyPolicy: String, ivLogoDrawableResId: Int, tvLogoStringResId: Int): Map<String, Any> {
    // Each key must match a getProperty string in gdprModule exactly, and each value must have the
    // type read there: String for the URLs and Int for the two resource ids.
    return mapOf("url_terms_of_use" to urlTermsOfUse, "url_privacy_policy" to urlPrivacyPolicy,
            "iv_logo_drawable_res_id" to ivLogoDrawableResId, "tv_logo_string_res_id" to tvLogoStringResId)
}

/**
 * Definitions may refer to one another in any order, because each get() runs only when the
 * instance is created.
 */
val gdprModule = module {
    // The view is a runtime parameter, so callers must pass it through parametersOf.
    factory { (view: GdprConsentPresenter.ConsentView) -> GdprConsentPresenter(view, get(), get(), getProperty("url_terms_of_use"), getProperty("url_privacy_policy")) }
    factory { (view: GdprNoticePresenter.NoticeView) -> GdprNoticePresenter(view, get(), getProperty("url_privacy_policy")) }

    // The qualifier picks the Firestore-backed provider registered below.
    factory { GdprViewModel(getProperty("url_privacy_policy"),
            getProperty("url_terms_of_use"), get(named("GDPR_REMOTE_PROVIDER")),  get()) }

    factory { LegacyGdprViewModel(getProperty("url_privacy_policy"), get(named("GDPR_REMOTE_PROVIDER")), get()) }

    factory { TermsViewModel(get(named("GDPR_REMOTE_PROVIDER")), get(), getProperty("url_terms_of_use"), getProperty("url_privacy_policy")) }
    factory { ConsentScreenViewModel(get(), get(), getProperty("url_terms_of_use"), getProperty("url_privacy_policy")) }

    single<ConsentProvider>(named("GDPR_REMOTE_PROVIDER")) {
        FirestoreConsentRepository(get(),
                get(),
                androidContext())
    }

    single<ConsentRequester> {
        ConsentManager(androidContext())
    }

    // The qualifier is built from the enum value, so consumers look the id up through named with
    // the same GdprArgKey, not a string.
    single<Int>(named(GdprArgKey.IV_LOGO_DRAWABLE_RES_ID)) { getProperty("iv_logo_drawable_res_id") }
    single<Int>(named(GdprArgKey.TV_LOGO_STRING_RES_ID)) { getProperty("tv_logo_string_res_id") }
}

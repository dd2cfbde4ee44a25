/*
 * Robolectric tests that open the main screen on the account tab and drive sign-in, the drawer
 * items and the privacy settings. They check views, started intents and the user id held by the
 * Authenticator from the Koin graph. setUp deletes the current user, so each test begins as a
 * fresh anonymous user. A Google account choice is simulated by calling notifyAccountSelected or
 * cancelAccountSelection on the repository after the sign-in button has been tapped. idle is
 * called before views are checked.
 */
package app.auth

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.home.RatingsViewModel
import app.transit.data.Authenticator
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.alrofen.transit.shared.lib.ui.SignInActivity
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import premium.FromStartTest
import premium.idle
import premium.openMainOnTab
import result.Ok
import java.util.Base64

/** The account tab, from the launcher: sign-in header, drawer items and the screens they open. */
@RunWith(RobolectricTestRunner::class)
class AccountTabTest : FromStartTest() {

    /**
     * Typed as FirebaseAuthRepository because the tests call its own methods, such as deleteUser
     * and notifyAccountSelected, which the Authenticator type doesn't offer.
     */
    private lateinit var auth: FirebaseAuthRepository

    @Before
    fun setUp() {
        // The cast throws if the graph binds another Authenticator, and then every test fails in
        // setUp.
        auth = GlobalContext.get().get<Authenticator>() as FirebaseAuthRepository
        // The sign-in stand-in lives as long as the process: each test starts as a new user, whom
        // the launcher signs in anonymously.
        runBlocking { auth.deleteUser() }
    }

    /** A Google ID token as the stand-in reads it: a JWT whose claims name the account. */
    private fun idToken(sub: String, email: String): String {
        // URL-safe Base64 without padding, the encoding JWT segments use; the third segment is
        // fixed text.
        val enc = Base64.getUrlEncoder().withoutPadding()
        // The claims carry only sub and email. Reusing one token with the same sub stands for
        // picking the same Google account again.
        val claims = """{"sub":"$sub","email":"$email"}"""
        return enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            enc.encodeToString(claims.toByteArray()) + ".sig"
    }

    /** The account tab's own views (the home tab, hidden behind it, has views with the same ids). */
    private fun accountView(main: MainActivity): View =
        main.supportFragmentManager.findFragmentByTag("AdminTab")!!.requireView()

    /** Taps Google's sign-in button: its click listener sits on the button inside it. */
    private fun View.tapSignIn() = findViewById<ViewGroup>(R.id.signInButton).getChildAt(0).performClick()

    /**
     * isShown is false when the view or any of its ancestors is not visible, so a view inside a
     * hidden container counts as not shown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).isShown
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun anAnonymousUserSeesTheSignInButton() {
        val root = accountView(openMainOnTab(R.id.adminTab))
        assertEquals(true, root.shown(R.id.signInButton))
        assertEquals(true, root.shown(R.id.titleText))
        assertEquals(false, root.shown(R.id.progressIndicator))
        assertEquals(false, root.shown(R.id.nameText))
        // Compared with a fixed string, so this check must change whenever the footer text
        // changes.
        assertEquals("1.8.2.gab77", root.text(R.id.footerText))
    }

    @Test
    fun signInLinksTheChosenGoogleAccountToTheSameUser() {
        val main = openMainOnTab(R.id.adminTab)
        val root = accountView(main)
        // Saved before sign-in, to prove later that linking keeps this user id instead of creating
        // a new user.
        val uid = auth.getUid()

        // Closing the account chooser without a choice: the user goes on as a guest.
        root.tapSignIn()
        idle(100)
        // Takes the SignInActivity intent that the first tap started, so the later
        // nextStartedActivity call returns the second tap's intent.
        shadowOf(main.application).nextStartedActivity
        auth.cancelAccountSelection()
        idle(100)
        assertEquals(true, root.shown(R.id.signInButton))
        // The snackbar is looked up through the window's decor view because it is not among the
        // account fragment's views.
        assertEquals(main.getString(common.R.string.continuing_as_guest),
            main.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

        root.tapSignIn()
        idle(100)
        // Between the tap and the account result, the progress indicator takes the place of the
        // sign-in button.
        assertEquals(true, root.shown(R.id.progressIndicator))
        assertEquals(false, root.shown(R.id.signInButton))
        val started = shadowOf(main.application).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, started.component?.className)

        // The account the Google account chooser returns, as SignInActivity hands it on.
        auth.notifyAccountSelected(GoogleUserAccountInfo("ana@example.com", idToken("g-1", "ana@example.com"), null, "Ana"))
        idle()

        assertEquals("Ana", root.text(R.id.nameText))
        assertEquals("ana@example.com", root.text(R.id.emailText))
        assertEquals(false, root.shown(R.id.signInButton))
        // The uid is unchanged, so the anonymous user was linked in place rather than replaced.
        assertEquals(uid, auth.getUid())
        assertEquals(false, auth.isAnonymous())
    }

    @Test
    fun aGoogleAccountLinkedToAnotherUserSwitchesToThatUser() {
        val info = GoogleUserAccountInfo("bo@example.com", idToken("g-2", "bo@example.com"), null, "Bo")
        val first = openMainOnTab(R.id.adminTab)
        // The user that the Google account is first linked to.
        val firstUid = auth.getUid()
        accountView(first).tapSignIn()
        idle(100)
        auth.notifyAccountSelected(info)
        idle()
        first.finish()

        // A new anonymous user picks the same Google account: the app switches to the first user.
        runBlocking { auth.signInAnonymously() }
        assertNotEquals(firstUid, auth.getUid())
        val root = accountView(openMainOnTab(R.id.adminTab))
        assertEquals(true, root.shown(R.id.signInButton))
        root.tapSignIn()
        idle(100)
        auth.notifyAccountSelected(info)
        idle()
        // After picking the account that is already linked, the uid is the first user's again, not
        // the new anonymous one's, and the header shows that account's name.
        assertEquals(firstUid, auth.getUid())
        assertEquals("Bo", root.text(R.id.nameText))
    }

    @Test
    fun drawerItemsDoWhatTheySay() {
        val main = openMainOnTab(R.id.adminTab)
        val menu = main.findViewById<NavigationView>(R.id.navigationView).menu
        val app = shadowOf(main.application)

        // Each drawer id is followed by the result it triggers: nav_retry opens the licences list,
        // nav_register a mail chooser, nav_login the share tab and nav_sign_out the premium tab.
        menu.performIdentifierAction(R.id.nav_retry, 0)
        idle(100)
        val licences = app.nextStartedActivity
        assertEquals(OssLicensesMenuActivity::class.java.name, licences.component?.className)
        // The licences activity is built from the started intent so its content can be checked:
        // more than ten entries and the localized title.
        val list = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, licences).setup().get()
        assert(list.findViewById<ListView>(R.id.licenseList).adapter.count > 10)
        assertEquals(main.getString(common.R.string.open_source_licenses), list.title.toString())

        menu.performIdentifierAction(R.id.nav_register, 0)
        idle(100)
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real intent in EXTRA_INTENT, and that intent's data must use the
        // mailto scheme.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data?.scheme)

        menu.performIdentifierAction(R.id.nav_login, 0)
        idle(100)
        // The tab change goes through RatingsViewModel's tabState, not a new activity, so both the
        // state and the fragment's visibility are checked.
        assertEquals(RatingsViewModel.RatingsTab.ShareTab, main.getViewModel<RatingsViewModel>().tabState.value)
        assert(main.supportFragmentManager.findFragmentByTag("ShareTab")!!.isVisible)

        menu.performIdentifierAction(R.id.nav_sign_out, 0)
        idle(100)
        assert(main.supportFragmentManager.findFragmentByTag("PremiumTab")!!.isVisible)
    }

    @Test
    fun privacySettingsFromTheMenuSaveTheChosenConsentForTheUser() {
        val main = openMainOnTab(R.id.adminTab)
        val uid = auth.getUid()
        // nav_forgot_password is expected to start GdprSettingsActivity2, which is then built from
        // that intent.
        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_forgot_password, 0)
        idle(100)
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(GdprSettingsActivity2::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(GdprSettingsActivity2::class.java, intent).setup().get()
        idle()
        // The settings screen shows the current uid, which ties the consent that is saved to this
        // user.
        assertEquals(uid, activity.findViewById<TextView>(R.id.gdprSettingsText).text.toString())

        activity.findViewById<SwitchCompat>(R.id.gdprSettingsThirdPartyConsent).isChecked = true
        activity.findViewById<View>(R.id.gdprSettingsConfirm).performClick()
        // Confirming shows a MaterialDialog, and its positive button is pressed next.
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        var data: Map<String, Any?>? = null
        // The document under the uid in gdprCollection is read over 50 rounds of idle(100),
        // because the write completes asynchronously.
        repeat(50) {
            idle(100)
            data = FirebaseFirestore.getInstance().collection("gdprCollection").document(uid).get().result.data
            if (data != null) return@repeat
        }
        assertNotNull(data)
        // tpc holds the third-party consent switched on above; ac is expected to be true as well.
        assertEquals(true, data!!["tpc"])
        assertEquals(true, data!!["ac"])
    }
}

package app.auth

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.gdpr2.GdprConsentViewModel
import app.home.AuthViewModel
import app.home.RatingsViewModel
import app.transit.data.Authenticator
import app.transit.data.TimeProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alrofen.gdpr.lib.ui.GdprSettingsActivity2
import com.alrofen.transit.shared.lib.ui.SignInActivity
import com.alrofen.transit.shared.mvp.domain.entities.auth.GoogleUserAccountInfo
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.ui.main.AccountFragment
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.firestore.FirebaseFirestore
import consent.FirestoreConsentRepository
import domain.ConsentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import result.Ok
import timing.SuspendTask
import java.time.Duration
import java.util.Base64

/** The account tab: sign-in header, drawer items and the privacy settings screen it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountTabTest {

    private lateinit var auth: FirebaseAuthRepository

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module {
                single { FirebaseFirestore.getInstance() }
                single<TimeProvider> { ClockSource() }
                single<Authenticator> { FirebaseAuthRepository(androidContext(), get()) }
                single<ConsentManager> { FirestoreConsentRepository(get(), get(), androidContext()) }
                single { SuspendTask { } }
                viewModel { AuthViewModel(get()) }
                viewModel { RatingsViewModel(get()) }
                viewModel { GdprConsentViewModel(get(), get()) }
            })
        }
        auth = GlobalContext.get().get<Authenticator>() as FirebaseAuthRepository
        // The sign-in stand-in lives as long as the process: each test starts with a new
        // anonymous user.
        runBlocking { auth.deleteUser() }
        runBlocking { auth.signInAnonymously2() }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun openAccountTab(): Pair<AppCompatActivity, AccountFragment> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_App)
        val activity = controller.setup().get()
        val fragment = AccountFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    /** A Google ID token as the stand-in reads it: a JWT whose claims name the account. */
    private fun idToken(sub: String, email: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val claims = """{"sub":"$sub","email":"$email"}"""
        return enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            enc.encodeToString(claims.toByteArray()) + ".sig"
    }

    private fun View.visibleById(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun anonymousUserSeesTheSignInButton() {
        val (_, fragment) = openAccountTab()
        val view = fragment.requireView()

        assertEquals(true, view.visibleById(R.id.signInButton))
        assertEquals(true, view.visibleById(R.id.titleText))
        assertEquals(false, view.visibleById(R.id.progressIndicator))
        assertEquals(false, view.visibleById(R.id.nameText))
        assertEquals("1.8.2.gab77", view.findViewById<TextView>(R.id.footerText).text.toString())
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val (activity, fragment) = openAccountTab()
        val menu = fragment.requireView().findViewById<NavigationView>(R.id.navigationView).menu
        val app = shadowOf(activity.application)

        menu.performIdentifierAction(R.id.nav_retry, 0)
        idle()
        assertEquals(OssLicensesMenuActivity::class.java.name, app.nextStartedActivity.component?.className)

        menu.performIdentifierAction(R.id.nav_forgot_password, 0)
        idle()
        assertEquals(GdprSettingsActivity2::class.java.name, app.nextStartedActivity.component?.className)

        menu.performIdentifierAction(R.id.nav_register, 0)
        idle()
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data?.scheme)

        menu.performIdentifierAction(R.id.nav_login, 0)
        idle()
        assertEquals(RatingsViewModel.RatingsTab.ShareTab, activity.getViewModel<RatingsViewModel>().tabState.value)

        menu.performIdentifierAction(R.id.nav_sign_out, 0)
        idle()
        assertEquals(RatingsViewModel.RatingsTab.PremiumTab, activity.getViewModel<RatingsViewModel>().tabState.value)
    }

    @Test
    fun licencesScreenListsTheLibraries() {
        OssLicensesMenuActivity.setActivityTitle("Open source licences")
        val activity = Robolectric.buildActivity(OssLicensesMenuActivity::class.java).setup().get()
        val list = activity.findViewById<android.widget.ListView>(R.id.licenseList)
        assert(list.adapter.count > 10)
        assertEquals("Open source licences", activity.title.toString())
    }

    @Test
    fun privacySettingsSaveTheChosenConsent() {
        val uid = auth.getUid2()
        val activity = Robolectric.buildActivity(GdprSettingsActivity2::class.java).setup().get()
        idle()
        assertEquals(uid, activity.findViewById<TextView>(R.id.gdprSettingsText).text.toString())

        activity.findViewById<SwitchCompat>(R.id.gdprSettingsThirdPartyConsent).isChecked = true
        activity.findViewById<View>(R.id.gdprSettingsConfirm).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        var data: Map<String, Any?>? = null
        repeat(50) {
            idle()
            data = FirebaseFirestore.getInstance().collection("gdprCollection").document(uid).get().result.data
            if (data != null) return@repeat
        }
        assertNotNull(data)
        assertEquals(true, data!!["tpc"])
        assertEquals(true, data!!["ac"])
    }
}

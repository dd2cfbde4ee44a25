/*
 * Shows the splash and loading screen, then routes according to each Destination emitted by
 * LoadingViewModel's state. Home and Settings open MainActivity and close this screen. The three
 * Auth destinations show a blocking dialog whose button finishes the activity. Welcome only logs.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.loading

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alrofen.transit.shared.mvp.domain.entities.contracts.ISharedOpenAppAdExcludedActivity as AppOpenAdExcludedActivity
import appopen.Navigator
import com.afollestad.materialdialogs.MaterialDialog
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.alrofen.zaragoza.bustranviacercanias.databinding.ActivityLoadingBinding
import com.alrofen.zaragoza.bustranviacercanias.ui.main.MainActivity
import app.home.Destination
import home.LoadingViewModel
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import strings.StringIds

class LoadingActivity : AppCompatActivity(),
    AppOpenAdExcludedActivity {

    private lateinit var binding: ActivityLoadingBinding

    private val loadingViewModel: LoadingViewModel by viewModel()

    private val navigator: Navigator by inject()

    private fun navigateToMain() {
        MainActivity.start(this)
        finish()
    }

    /**
     * Unlike navigateToMain, finishing is deferred by posting to the progress indicator view, so
     * it runs on the main thread about 100 ms later. The Navigator is told loading is finished
     * only after finish() has been called.
     */
    private fun navigateWithDelay() {
        MainActivity.start(this)
        // Finish a moment after the main screen has been started
        binding.progressIndicator.postDelayed({
            finish()
            navigator.onLoadingFinished()
        }, 100)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must run before super.onCreate so the splash screen library can take
        // over the launch theme.
        installSplashScreen()
        super.onCreate(savedInstanceState)


        binding = ActivityLoadingBinding.inflate(
            layoutInflater
        )

        setContentView(binding.root)

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED. It is cancelled when
            // stopped and relaunched on return, so destinations are handled only while the screen
            // is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    loadingViewModel.state.collect { destination ->
                        when (destination) {
                            Destination.Welcome -> Logger.log("Loading")
                            Destination.Home -> navigateToMain()
                            Destination.Settings -> navigateWithDelay()

                            Destination.Auth.LoginScreen -> showFirstDialog()
                            Destination.Auth.RegisterScreen -> showFirstDialog()
                            Destination.Auth.ForgotPasswordScreen -> showSecondDialog()
                        }.exhaustive
                    }
                }
            }
        }
    }

    private fun showFirstDialog() {
        // Skips the dialog once the activity is finishing, for example after a navigation or an
        // earlier dialog has already called finish().
        if (!isFinishing) {
            MaterialDialog(this).apply {
                title(StringIds.loadingDialogTitle)
                message(StringIds.loadingDialogMessage)
                positiveButton(StringIds.loadingDialogButton) {
                    finish()
                }
                // Back presses and outside taps cannot dismiss it, so the positive button, which
                // finishes the activity, is the only way out.
                cancelable(false)
                show()
            }
        }
    }

    private fun showSecondDialog() {
        if (!isFinishing) {
            MaterialDialog(this).apply {
                title(StringIds.loadingDialogTitle)
                message(StringIds.loadingDialogAlternateMessage)
                positiveButton(StringIds.loadingDialogButton) {
                    finish()
                }
                cancelable(false)
                show()
            }
        }
    }
}

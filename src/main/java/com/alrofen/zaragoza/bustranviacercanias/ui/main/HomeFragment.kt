/*
 * Shows the app's home screen: five transport buttons animate outward from a common point, a
 * weather widget is filled from HomeViewModel's weather LiveData through WeatherWidgetController,
 * and taps on the buttons open a destination through WeatherViewModel. Every transport tap first
 * awaits the injected SuspendTask and only then opens its destination. The view binding exists
 * only between onCreateView and onDestroyView, and all view work happens in onViewCreated. The gas
 * icon opens an installed external app by package name, or a bottom sheet when that app is
 * missing.
 */
package com.alrofen.zaragoza.bustranviacercanias.ui.main

import android.animation.AnimatorSet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import app.home.WeatherViewModel
import app.report.createAlphaAnimator
import app.report.createAngleAnimator
import app.report.createRadiusAnimator
import app.report.fadeIn
import app.report.isAppInstalled
import app.report.launchApp
import app.report.logNotificationPermission
import app.report.makeInvisible
import app.report.show
import app.weather.ui.HomeViewModel
import app.weather.ui2.WeatherWidgetController
import com.torravel.quavira.lib.ui.QuaviRaActivity
import com.torravel.weather.domain.entities.WeatherData
import com.torravel.weathersubmodule.domain.entities.Units
import com.torravel.weathersubmodule.lib.ui.WeatherHolderActivity
import com.alrofen.transit.shared.mvp.domain.entities.apps.CompanyApp
import com.alrofen.zaragoza.bustranviacercanias.R
import com.alrofen.zaragoza.bustranviacercanias.databinding.FragmentHomeBinding
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timing.SuspendTask
import ui.gasstations.GasStationsSheet

class HomeFragment : Fragment() {

    companion object {
        fun newInstance() = HomeFragment()
    }

    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so use it
     * only while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Created once per fragment instance, so it outlives the view and is re-bound to the new
     * widget each time onViewCreated runs.
     */
    private val presenter = WeatherWidgetController()

    /**
     * Resolved lazily, so requireContext() runs at first access; that first access is inside a
     * click action, when the fragment is attached.
     */
    private val weatherViewModel by inject<WeatherViewModel> {
        parametersOf(requireContext())
    }

    /**
     * Scoped to this fragment's ViewModelStore, so the weather state survives view recreation and
     * is redelivered to the new observer.
     */
    private val homeViewModel by viewModel<HomeViewModel>()
    private val consentViewModel by inject<SuspendTask>()

    /**
     * Each button gets three animators, for angle, radius and alpha, and all fifteen run together.
     * End angles are 144, 72, 360, 216 and 288, one multiple of 72 per button. The radius grows
     * from 0 to 115 over 1000 ms while the angle sweeps over 1200 ms.
     */
    private fun startIconAnimations() {
        val angleAnimator = binding.busBt.createAngleAnimator(duration = 1200L, startAngle = 0, endAngle = 144)
        val angleAnimatorTwo = binding.lorlazoBt.createAngleAnimator(duration = 1200L, startAngle = 0, endAngle = 72)
        val angleAnimatorThree = binding.biziBt.createAngleAnimator(duration = 1200L, startAngle = 0, endAngle = 360)
        val angleAnimatorFour = binding.tramBt.createAngleAnimator(duration = 1200L, startAngle = 0, endAngle = 216)
        val angleAnimatorFive = binding.telsarenBt.createAngleAnimator(duration = 1200L, startAngle = 0, endAngle = 288)

        val radiusAnimator = binding.busBt.createRadiusAnimator(duration = 1000L, startRadius = 0, endRadius = 115, context = requireContext())
        val radiusAnimatorTwo = binding.lorlazoBt.createRadiusAnimator(duration = 1000L, startRadius = 0, endRadius = 115, context = requireContext())
        val radiusAnimatorThree = binding.biziBt.createRadiusAnimator(duration = 1000L, startRadius = 0, endRadius = 115, context = requireContext())
        val radiusAnimatorFour = binding.tramBt.createRadiusAnimator(duration = 1000L, startRadius = 0, endRadius = 115, context = requireContext())
        val radiusAnimatorFive = binding.telsarenBt.createRadiusAnimator(duration = 1000L, startRadius = 0, endRadius = 115, context = requireContext())

        val alphaAnimator = binding.busBt.createAlphaAnimator(duration = 200L)
        val alphaAnimatorTwo = binding.lorlazoBt.createAlphaAnimator(duration = 200L)
        val alphaAnimatorThree = binding.biziBt.createAlphaAnimator(duration = 200L)
        val alphaAnimatorFour = binding.tramBt.createAlphaAnimator(duration = 200L)
        val alphaAnimatorFive = binding.telsarenBt.createAlphaAnimator(duration = 200L)

        AnimatorSet().apply {
            // With the 200 ms delay and the longest 1200 ms child, the whole set finishes about
            // 1400 ms after start().
            startDelay = 200L
            play(angleAnimator)
                .with(angleAnimatorTwo)
                .with(angleAnimatorThree)
                .with(angleAnimatorFour)
                .with(angleAnimatorFive)
                .with(radiusAnimator)
                .with(radiusAnimatorTwo)
                .with(radiusAnimatorThree)
                .with(radiusAnimatorFour)
                .with(radiusAnimatorFive)
                .with(alphaAnimator)
                .with(alphaAnimatorTwo)
                .with(alphaAnimatorThree)
                .with(alphaAnimatorFour)
                .with(alphaAnimatorFive)
            start()
        }

        binding.telsarenBt.show()
    }

    private fun observeHomeState(weatherState: HomeViewModel.WeatherState) {
        // The when covers Error and Success; Error shows the widget's empty state instead of stale
        // data.
        when (weatherState) {
            HomeViewModel.WeatherState.Error -> showError()
            is HomeViewModel.WeatherState.Success -> showWeatherData(
                weatherState.weatherData,
                weatherState.userUnits
            )
        }
    }

    fun showWeatherData(weatherData: WeatherData, userUnits: Units) {
        presenter.showWeather(weatherData, userUnits)
    }

    fun showError() {
        presenter.showEmptyState()
    }

    fun showWeatherWidget(weatherWidget: ConstraintLayout, onClick: () -> Unit) {
        presenter.bindWidget(weatherWidget, onClick)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, since the fragment can outlive its view, for example on the
        // back stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(R.string.app_name)

        startIconAnimations()

        val weatherWidget = binding.root.findViewById<ConstraintLayout>(R.id.weatherWidget)
        showWeatherWidget(weatherWidget) {
            WeatherHolderActivity.start(requireContext())
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // observeHomeState never runs against a null binding.
        homeViewModel.weather.observe(viewLifecycleOwner) {
            observeHomeState(it)
        }

        // The handler names do not match the buttons; the call inside each handler decides the
        // target. busBt opens bus, tramBt opens tram, biziBt opens bizi, lorlazoBt opens lorlazo
        // and telsarenBt opens telsaren.
        binding.busBt.setOnClickListener { onWeatherClick(it) }
        binding.tramBt.setOnClickListener { onPlannerClick(it) }
        binding.biziBt.setOnClickListener { onTransportClick(it) }
        binding.lorlazoBt.setOnClickListener { onTrainClick(it) }
        binding.telsarenBt.setOnClickListener { onTelsarenClick(it) }
        // Hidden first so fadeIn animates the tag into view over 800 ms.
        binding.gasTagIv.makeInvisible()
        binding.gasTagIv.fadeIn(800L)
        binding.gasTagIv.setOnClickListener { onGasClick(it) }
        binding.actionButton.setOnClickListener {
            onQuaviRaClick(it)
        }

        // Runs on every view creation, so it logs again after each return from the back stack.
        requireContext().logNotificationPermission()

    }

    private fun onQuaviRaClick(view: View) {
        QuaviRaActivity.start(requireContext())
    }

    // Runs the suspend task to completion before invoking the action.
    private fun launchSuspendAction(action: () -> Unit) {
        // lifecycleScope follows the fragment, not its view. If the fragment is destroyed while
        // run() is suspended, the coroutine is cancelled and the action never runs. Each tap
        // launches its own coroutine, so rapid taps can open a destination more than once.
        lifecycleScope.launch {
            consentViewModel.run()
            action()
        }
    }

    private fun onWeatherClick(view: View) {
        launchSuspendAction { weatherViewModel.openBus() }
    }

    private fun onPlannerClick(view: View) {
        launchSuspendAction { weatherViewModel.openTram() }
    }

    private fun onTransportClick(view: View) {
        launchSuspendAction { weatherViewModel.openBizi() }
    }

    private fun onTrainClick(view: View) {
        launchSuspendAction { weatherViewModel.openLorlazo() }
    }

    private fun onTelsarenClick(view: View) {
        launchSuspendAction { weatherViewModel.openTelsaren() }
    }

    private fun onGasClick(view: View) {
        val app = CompanyApp.SpainGasStations
        // Chooses by installation: if the package is installed it is launched directly, otherwise
        // the sheet is shown under a fixed tag in the child fragment manager.
        if(requireContext().isAppInstalled(app.packageName)) {
            requireContext().launchApp(app.packageName)
        } else {
            GasStationsSheet
                .newInstance()
                .show(childFragmentManager, "GasStationsAppBottomSheetDialogFragment")
        }
        // Logged on both branches, so it counts taps rather than successful launches.
        Analytics.log("SECTION_GAS")
    }

}

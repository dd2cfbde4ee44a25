/*
 * Shows a zoomable poster image for one route and lets the user step to the next poster or open
 * the route's shapes. The route id and type come from the fragment arguments and are passed into a
 * RouteShapesViewModel. Its state stream drives the progress bar, the retry panel and the two
 * buttons, and its event stream hands navigation to the hosting activity. Loading the image itself
 * is reported through an image loader callback, which moves the progress bar from indeterminate to
 * determinate with live percentages. A failed image load is passed back to the view model.
 */
package app.garlalio.posters

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.auth.AppSettings
import logging.Logger
import app.map.ui.ProgressBindingController
import app.map.ui.RetryPanel
import app.nearby.stops.RouteShapesViewModel
import app.report.hide as hideView
import app.report.makeInvisible
import app.report.show as showView
import com.torravel.univ.databinding.FragmentGarlaLioPostersBinding
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.ImageLoader
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.alrofen.transit.shared.databinding.SharedRetrievingDataProgressBinding
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import java.io.File
import mvi.EventObserver
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class GarlaLioPostersFragment : Fragment() {

    /**
     * Supplies the maps configuration used when the image viewer is initialized the first time.
     */
    private val appSettings by inject<AppSettings>()
    /**
     * The backing field is non-null only between onCreateView and onDestroyView, and the binding
     * getter throws outside that window.
     */
    private var _binding: FragmentGarlaLioPostersBinding? = null
    private val binding get() = _binding!!
    private var _retryBinding: SharedRetryBinding? = null
    private val retryBinding get() = _retryBinding!!
    private var _progressBinding: SharedRetrievingDataProgressBinding? = null
    private val progressBinding get() = _progressBinding!!
    /**
     * Both controllers are created with the fragment but are bound to views only in onViewCreated,
     * so they are rebound each time the view is recreated.
     */
    private val stateController = RetryPanel()
    private val progressController = ProgressBindingController()
    /**
     * The parameters are read from the arguments when the view model is first used, so the
     * fragment must be built with createInstance; a missing route id makes the non-null assertion
     * throw.
     */
    private val viewModel by viewModel<RouteShapesViewModel> {
        parametersOf(UnivAgencyAndId(requireArguments().getString(EXTRA_ROUTE_ID)!!),
            RouteType.fromValue(requireArguments().getInt(EXTRA_UNIV_ROUTE_TYPE)))
    }

    /**
     * Set in onAttach; it is how navigation leaves this fragment.
     */
    private var listener: GarlaLioPostersListener? = null

    companion object {
        private const val EXTRA_ROUTE_ID = "route_id"
        private const val EXTRA_UNIV_ROUTE_TYPE = "univ_type"
        /**
         * Stores the id as its agencyAndId string and the type as its numeric value, and the view
         * model factory above turns both back into objects.
         */
        fun createInstance(routeId: UnivAgencyAndId, type: RouteType): GarlaLioPostersFragment {
            val args = Bundle()
            args.putString(EXTRA_ROUTE_ID, routeId.agencyAndId)
            args.putInt(EXTRA_UNIV_ROUTE_TYPE, type.value)
            val fragment = GarlaLioPostersFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface GarlaLioPostersListener {
        fun onRouteSelected(composedRouteId: UnivAgencyAndId, type: RouteType)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast turns a host that lacks the interface into null, so the check below can
        // throw a ClassCastException with a clear message when the fragment is attached.
        this.listener = context as? GarlaLioPostersListener
        if (this.listener == null) {
            throw ClassCastException("$context must implement GarlaLioPostersFragmentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Runs before inflation so that the image viewer's loader exists when the layout's image
        // view is created.
        initMapsSdk()
        _binding = FragmentGarlaLioPostersBinding.inflate(inflater, container, false)
        // The retry views are looked up from the fragment root, and the progress views from the
        // included sharedProgress layout.
        _retryBinding = SharedRetryBinding.bind(binding.root)
        _progressBinding = SharedRetrievingDataProgressBinding.bind(binding.sharedProgress.root)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All three bindings are dropped together so no view outlives the fragment's view.
        _binding = null
        _retryBinding = null
        _progressBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The callback is installed before the state observer so that a Success state's showImage
        // call already reports to it.
        setupImageLoader()
        bindRetry(retryBinding, viewModel::onRetryPressed)
        bindProgress(progressBinding)

        // Observing with viewLifecycleOwner stops delivery at onDestroyView and avoids duplicate
        // observers when the view is rebuilt.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state -> onGarlaLioStateChanged(state) }
        // exhaustive makes the when expression cover every Event subtype.
        viewModel.eventsLiveData.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is RouteShapesViewModel.Event.NavigateToShapes -> listener?.onRouteSelected(it.composedRouteId, it.type)
            }.exhaustive
        })

        binding.directionFab.setOnClickListener { view: View -> onDirectionClick(view) }
        binding.shapesFab.setOnClickListener { view: View -> onShapesClick(view) }
    }

    private fun onDirectionClick(view: View) = viewModel.showNextPoster()

    private fun onShapesClick(view: View) = viewModel.navigateToShapes()

    private fun onGarlaLioStateChanged(state: RouteShapesViewModel.State) {
        when (state) {
            // The shapes button is left as it was; only the direction button is hidden.
            RouteShapesViewModel.State.Loading -> {
                stopLoading()
                hideRetry()
                binding.directionFab.hideView()
            }
            is RouteShapesViewModel.State.Success -> {
                stopLoading()
                hideRetry()

                Logger.log("BIG ${state.url}")
                // The image stays invisible until the loader's onSuccess callback shows it.
                binding.bigImageBiv.makeInvisible()
                binding.bigImageBiv.showImage(Uri.parse(state.url))

                // For example, a route with one map and shapes shows only the shapes button.
                if (state.hasMultipleMaps) binding.directionFab.showView()
                else binding.directionFab.hideView()

                if (state.hasShapes) binding.shapesFab.showView()
                else binding.shapesFab.hideView()
            }
            RouteShapesViewModel.State.Error -> {
                // Unlike Loading and Success, this hides the progress views entirely instead of
                // switching them to indeterminate.
                hideLoading()
                showRetry()
                binding.directionFab.hideView()
                binding.shapesFab.hideView()
            }
        }.exhaustive
    }

    private fun initMapsSdk() {
        // Reading the image loader throws while the viewer has not been initialized yet
        try {
            BigImageViewer.imageLoader()
            Logger.log("BIG already initialized")
        } catch (e: Exception) {
            Logger.log("BIG initialize")
            BigImageViewer.initialize(GlideImageLoader.with(requireContext().applicationContext, appSettings.mapsConfig()))
        }
    }

    private fun setupImageLoader() {
        binding.bigImageBiv.setImageLoaderCallback(object : ImageLoader.Callback {
            override fun onCacheHit(imageType: Int, image: File?) {
                Logger.log("BIG onCacheHit ${image?.path}")
            }

            override fun onCacheMiss(imageType: Int, image: File?) {
                Logger.log("BIG onCacheMiss ${image?.path}")
            }

            override fun onFail(error: Exception?) {
                Logger.log("BIG onFail")
                // The view model decides the resulting state, so failure handling goes through the
                // same path as other errors.
                viewModel.showError()
            }

            override fun onFinish() {
                Logger.log("BIG onFinish")
            }

            override fun onProgress(progress: Int) {
                Logger.log("BIG onProgress $progress")
                // During one load, onStart switches to determinate, each onProgress sets the
                // value, and onSuccess hides everything.
                updateProgress(progress)
            }

            override fun onStart() {
                Logger.log("BIG onStart")
                startLoading()
            }

            override fun onSuccess(image: File?) {
                Logger.log("BIG onSuccess ${image?.path}")
                hideLoading()
                binding.bigImageBiv.showView()
            }
        })
    }

    fun startLoading() {
        progressController.showDeterminate()
    }

    fun updateProgress(progress: Int) {
        progressController.setProgress(progress)
    }

    /**
     * This does not hide the bar; it switches it back to indeterminate, which both Loading and
     * Success states use before a new image starts.
     */
    fun stopLoading() {
        progressController.showIndeterminate()
    }

    fun hideLoading() {
        progressController.hideAll()
    }

    fun showRetry() {
        stateController.showRetry()
    }

    fun hideRetry() {
        stateController.hideRetry()
    }

    fun bindProgress(binding: SharedRetrievingDataProgressBinding) {
        progressController.bind(binding)
    }

    fun bindRetry(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) {
        stateController.bind(binding, onRetryPressedAction)
    }
}

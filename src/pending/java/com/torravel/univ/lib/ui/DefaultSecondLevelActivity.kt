package com.torravel.univ.lib.ui

import ads.activity.BannerAdActivity
import ads.AdUnitId
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torravel.univ.databinding.ActivityDefaultSecondLevelBinding
import com.torravel.univ.domain.entities.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.stoproutestimes.StopRoutesTimesFragment
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.garlalio.posters.GarlaLioPostersFragment
import resources.FragmentContainer
import ui.routetripshapes.GarlaLioShapesFragment
import app.nearby.stops.GarlaLioEventsViewModel
import app.nearby.stops.GarlaLioEventsViewModel.GarlaLioEvent
import providers.ConfigurationsProvider

class DefaultSecondLevelActivity : BannerAdActivity(AdUnitId.DefaultBanner), GarlaLioPostersFragment.GarlaLioPostersListener,
   GarlaLioShapesFragment.GarlaLioShapesFragmentListener {
   private lateinit var binding: ActivityDefaultSecondLevelBinding
   private val viewModel: GarlaLioEventsViewModel by viewModel()
   private val repository: ConfigurationsProvider by inject()

   companion object {
      fun start(context: Context, themeResId: Int, uiStop: UnivUiStop) {
         // start only builds the stop-route-times type. The other types need "route_id" and
         // "route_type" extras read by onCreate.
         val intent = Intent(context, DefaultSecondLevelActivity::class.java)
         intent.putExtra("second_level_type", SecondLevelType.StopRouteTimesType.typeName)
         intent.putExtra("theme_res_id", themeResId)
         val serializer = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
         val converter = serializer.adapter(UnivUiStop::class.java)
         val uiStopJson = converter.toJson(uiStop)
         intent.putExtra("ui_stop_json", uiStopJson)
         context.startActivity(intent)
      }
   }

   /**
    * typeName is the string stored under "second_level_type" and compared in onCreate, so it must
    * stay stable.
    */
   sealed class SecondLevelType(val typeName: String) {
      object StopRouteTimesType : SecondLevelType("stop_route_times")
      object GarlaLioShapesType : SecondLevelType("route_trip_shape")
      object GarlaLioPostersType : SecondLevelType("route_trip_poster")
   }

   private fun createFragment(state: GarlaLioEvent): Fragment {
      return when (state) {
         is GarlaLioEvent.ShowStopRouteTimes -> StopRoutesTimesFragment.newInstance(state.uiStop)

         is GarlaLioEvent.ShowGarlaLioPosters -> GarlaLioPostersFragment.createInstance(state.routeId, state.routeType)
         is GarlaLioEvent.ShowGarlaLioShapes -> {
            // The map starts from the features for this route's agency and type. Lat and lng are
            // narrowed to Float.
            val config = repository.getFeatures(UnivAgencyAndType(state.routeId.agency, state.routeType.value))
            GarlaLioShapesFragment.newInstance(
               state.routeId, state.routeType, config.initialMapCenter.lat.toFloat(), config.initialMapCenter.lng.toFloat(), config.initialZoom
            )
         }
      }
   }

   private fun getFragmentTag(state: GarlaLioEvent): String {
      return when (state) {
         is GarlaLioEvent.ShowStopRouteTimes -> "ShowStopRouteTimesTag"

         is GarlaLioEvent.ShowGarlaLioPosters -> "ShowGarlaLioPostersTag"

         is GarlaLioEvent.ShowGarlaLioShapes -> "ShowGarlaLioShapesTag"
      }
   }

   private fun showState(state: GarlaLioEvent) {
      // There is one tag per event type. A reused fragment keeps the arguments it was first
      // created with, not those of this state.
      val f = supportFragmentManager.findFragmentByTag(getFragmentTag(state))
      val ft = supportFragmentManager.beginTransaction()
      ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
      // reuse the fragment already registered under this tag, if any
      if (f == null) {
         ft.replace(FragmentContainer.containerId, createFragment(state), getFragmentTag(state))
      } else {
         ft.replace(FragmentContainer.containerId, f, getFragmentTag(state))
      }
      ft.commit()
   }

   /**
    * Listener callbacks go through the view model so that all navigation arrives as events.
    */
   override fun onRouteRequested(composedRouteId: UnivAgencyAndId, type: RouteType) {
      viewModel.showGarlaLioPosters(composedRouteId, type)
   }

   override fun onRouteSelected(composedRouteId: UnivAgencyAndId, type: RouteType) {
      viewModel.showGarlaLioShapes(composedRouteId, type)
   }

   override fun onStopSelected(uiStop: UnivUiStop) {
      viewModel.showStopRouteTimes(uiStop)
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      // The theme must be set before super.onCreate so that inflated views use it. A missing extra
      // passes 0.
      setTheme(intent.getIntExtra("theme_res_id", 0))
      super.onCreate(savedInstanceState)
      binding = ActivityDefaultSecondLevelBinding.inflate(layoutInflater)
      setContentView(binding.root)
      // A missing or unknown type makes no request, so nothing is shown until an event arrives.
      val secondLevelType = intent.getStringExtra("second_level_type")
      if (secondLevelType == SecondLevelType.StopRouteTimesType.typeName) {
         // Throws if the extra is absent; start always puts it for this type.
         val uiStopJson = intent.getStringExtra("ui_stop_json")!!
         val serializer = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
         val converter = serializer.adapter(UnivUiStop::class.java)
         val stop = converter.fromJson(uiStopJson)!!
         viewModel.showStopRouteTimes(stop)
      } else if (secondLevelType == SecondLevelType.GarlaLioShapesType.typeName) {
         val routeId = intent.getStringExtra("route_id")!!
         viewModel.showGarlaLioShapes(
            routeId = UnivAgencyAndId(routeId),
            routeType = com.torravel.univ.domain.entities.RouteType.fromValue(intent.getIntExtra("route_type", -1))
         )
      } else if (secondLevelType == SecondLevelType.GarlaLioPostersType.typeName) {
         val routeId = intent.getStringExtra("route_id")!!
         viewModel.showGarlaLioPosters(
            routeId = UnivAgencyAndId(routeId),
            routeType = com.torravel.univ.domain.entities.RouteType.fromValue(intent.getIntExtra("route_type", -1))
         )
      }
      // Fragments are only swapped here, from view-model events. The branches above only make the
      // first request.
      viewModel.getEvents().observe(this) { showState(it) }
   }
}

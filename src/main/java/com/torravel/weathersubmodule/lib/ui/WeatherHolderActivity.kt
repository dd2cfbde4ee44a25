/*
 * Hosts WeatherFragment inside a banner-ad activity and routes the back button through a rating
 * presenter. The presenter calls showRatingPrompt back on this activity, and that callback
 * performs the real close. Launches from the notification's PendingIntent carry an extra that
 * triggers an analytics log, in both onCreate and onNewIntent. When the activity finishes while it
 * is the root of its task, it starts the app's launcher activity so the user is not left without
 * an app screen.
 */
package com.torravel.weathersubmodule.lib.ui

import ads.AdUnitId
import ads.activity.BannerAdActivity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.analytics.Analytics
import app.ui.rating.RatingPresenter
import commonres.AnimResources
import logging.Logger
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import weatherres.LayoutResources
import weatherres.ViewIds

class WeatherHolderActivity : BannerAdActivity(AdUnitId.DefaultBanner), RatingPresenter.RatingView {

    /**
     * Koin builds the presenter with this activity as its view parameter, so the presenter can
     * call showRatingPrompt.
     */
    val ratingPresenter: RatingPresenter by inject { parametersOf(this) }

    // Starts the app's launcher activity again when this activity was the root of its task.
    private fun relaunchMainActivity() {
        // Only a task root relaunches, because otherwise an activity is already below this one in
        // the back stack.
        if (isTaskRoot) {
            try {
                val pName = applicationContext.packageName
                val pman = packageManager
                val pinfo = pman.queryIntentActivities(
                    android.content.Intent(android.content.Intent.ACTION_MAIN).setPackage(pName),
                    0
                )
                // An empty query result throws here, and that is caught below together with a
                // class that cannot be loaded.
                val info = pinfo[0]
                val mainClass: Class<*> = Class.forName(info.activityInfo.name)
                applicationContext.startActivity(
                    android.content.Intent(applicationContext, mainClass).setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) {
                Logger.error("Can't find the MAIN activity for package ${applicationContext.packageName}")
            }
        } else {
            Logger.debug("WeatherHolderActivity is not Task Root")
        }
    }

    /**
     * This callback performs the actual back navigation that onBackPressed deferred.
     */
    override fun showRatingPrompt() {
        // EXIT!
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // The rating presenter decides whether the activity really closes
        ratingPresenter.requestRating()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activityWeatherHolder)
        // Adding the fragment only on first creation avoids a duplicate after recreation. The tag
        // allows a later lookup by name.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ViewIds.weatherFragmentContainer, WeatherFragment.newInstance(), "WeatherFragment2")
                .commit()
        }
        intent?.let {
            if (it.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
                Analytics.log(NOTIFICATION_SECTION)
            }
        }
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, a notification tap while this activity is on top arrives here
     * instead of in onCreate, so the same check is repeated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let {
            if (it.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
                Analytics.log(NOTIFICATION_SECTION)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Both steps run only when the activity is really closing, not when it is just covered by
        // another screen.
        if (isFinishing) {
            overridePendingTransition(AnimResources.closeEnter, AnimResources.closeExit)
            relaunchMainActivity()
        }
    }

    companion object {

        private const val EXTRA_FROM_NOTIFICATION = "FROM_NOTIFICATION"
        private const val NOTIFICATION_SECTION = "section_weather_notification"

        fun getPendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, WeatherHolderActivity::class.java)
            intent.putExtra(EXTRA_FROM_NOTIFICATION, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls share one PendingIntent
            // and refresh its extras. FLAG_IMMUTABLE is added from API 23 on.
            return PendingIntent.getActivity(
                context,
                0,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )
        }

        fun start(context: Context) {
            val starter = Intent(context, WeatherHolderActivity::class.java)
            context.startActivity(starter)
            // The custom open animation applies only when the caller is an activity. Other
            // contexts use the default transition.
            if (context is AppCompatActivity) {
                context.overridePendingTransition(AnimResources.openEnter, AnimResources.openExit)
            }
        }
    }
}

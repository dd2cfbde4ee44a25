/*
 * Shows a screen that asks the user to update and, when any of its three buttons is pressed, opens
 * one update source and then closes itself. `launch` puts two flags and a string into the intent.
 * `onCreate` reads them back into fields, picks the primary button's label and wires up the
 * buttons. Each click passes those fields to `openUpdate`, which chooses where to send the user.
 * Clicks depend on `onCreate` having set `uri`, because reading a `lateinit` field before it is
 * set throws.
 */
package com.alrofen.common.updater.lib.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import logging.Logger
import shared.updater.lib.res.R
import shared.updater.lib.res.databinding.ActivityForceUpdateBinding

class ForceUpdateActivity : AppCompatActivity() {
    companion object IntentLauncher {

        /**
         * The extra keys must match the ones `onCreate` reads.
         */
        fun launch(context: Context, fromGooglePlay: Boolean, fromWeb: Boolean, uri: String) {
            val intent = Intent(context, ForceUpdateActivity::class.java)
            intent.putExtra("EXTRA_FROM_GOOGLE_PLAY", fromGooglePlay)
            intent.putExtra("EXTRA_FROM_WEB", fromWeb)
            intent.putExtra("EXTRA_URI", uri)

            context.startActivity(intent)
        }

    }

    private lateinit var binding: ActivityForceUpdateBinding

    var fromGooglePlay = true
        private set
    var fromWeb = true
        private set
    lateinit var uri: String

    /**
     * Google Play takes priority over web when both flags are true, and only when both are false
     * does the in-app downloader run. `finish()` runs after every branch, including after the
     * browser failure toast.
     */
    private fun openUpdate(isFromGooglePlay: Boolean, isFromWeb: Boolean, uri: String) {
        if (isFromGooglePlay) {
            openInGooglePlay(uri)
        } else if (isFromWeb) {
            openInWebBrowser(uri)
        } else {
            openInAppDownloader(uri)
        }

        finish()
    }

    private fun openInAppDownloader(uri: String) {
        AppDownloaderActivity.start(this, uri)
    }

    private fun onPrimaryClick(view: View) {
        openUpdate(fromGooglePlay, fromWeb, uri)
    }

    private fun onSecondaryClick(view: View) {
        openUpdate(fromGooglePlay, fromWeb, uri)
    }

    private fun onTertiaryClick(view: View) {
        openUpdate(fromGooglePlay, fromWeb, uri)
    }

    /**
     * The string is put into the store URL as the package id. If no app handles `market:` links,
     * the same request is retried as an https Play Store link.
     */
    private fun openInGooglePlay(appPackageName: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName&referrer=utm_source%3Dapp%26utm_medium%3Dupdate_forced")
                )
            )
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName&referrer=utm_source%3Dapp%26utm_medium%3Dupdate_forced")
                )
            )
        }
    }

    /**
     * A missing browser does not crash the screen: a toast is shown and the error is logged.
     */
    private fun openInWebBrowser(uri: String?) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (anfe: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.openUrlError), Toast.LENGTH_LONG).show()
            Logger.error("showWeb error", anfe)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForceUpdateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Both flags default to true, so an intent without them sends the user to Google Play.
        fromGooglePlay = intent.getBooleanExtra("EXTRA_FROM_GOOGLE_PLAY", true)
        fromWeb = intent.getBooleanExtra("EXTRA_FROM_WEB", true)
        // `!!` throws if the intent has no `EXTRA_URI`, so callers must always supply it.
        uri = intent.getStringExtra("EXTRA_URI")!!

        // button label depends on the update source
        if (!fromGooglePlay && fromWeb) {
            //web update
            binding.primaryButton.setText(R.string.updateViaWeb)
        } else {
            //google play or in-app download update
            binding.primaryButton.setText(R.string.update)
        }

        // All three buttons currently run the same update path.
        binding.primaryButton.setOnClickListener(::onPrimaryClick)
        binding.secondaryButton.setOnClickListener(::onSecondaryClick)
        binding.tertiaryButton.setOnClickListener(::onTertiaryClick)
    }

}

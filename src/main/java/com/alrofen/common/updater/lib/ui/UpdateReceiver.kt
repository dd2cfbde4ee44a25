/*
 * Reacts to `PackageInstaller` status broadcasts with user feedback. A status of -1 means either
 * that the extra is missing or that the installer is waiting for the user. In that case the
 * system's confirmation screen is launched if one was provided. A status of 0 reports success, and
 * any other value is treated as a failure: its message is shown and logged.
 */
package com.alrofen.common.updater.lib.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.widget.Toast
import logging.Logger

class UpdateReceiver : BroadcastReceiver() {
    @SuppressLint("InlinedApi")
    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
        if (status == -1) {
            val confirmationIntent: Intent? = intent.getParcelableExtra(Intent.EXTRA_INTENT)
            if (confirmationIntent != null) {
                // Ask the user to confirm the installation
                confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The context here belongs to a receiver, not an activity, so the `NEW_TASK` flag
                // added above is required to start the screen.
                context.startActivity(confirmationIntent)
            } else {
                Toast.makeText(context, "Update Status Pending User Action", Toast.LENGTH_LONG).show()
            }
        } else if (status != 0) {
            // The status message may be null, in which case the toast and log show no text.
            val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)

            Toast.makeText(context, message, Toast.LENGTH_LONG).show()

            Logger.info("received $status and $message")
        } else {
            Toast.makeText(context, "Update completed successfully", Toast.LENGTH_LONG).show()
        }
    }
}

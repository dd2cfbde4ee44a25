/*
 * Small, stateless Activity helpers: one opens a URL with a toast fallback, one clears fragments
 * the framework restored after recreation, and one closes the soft keyboard.
 */
package app.report

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.res.StringIds

fun AppCompatActivity.openUrl(url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught, and the user then sees the noAppForUrl message for the
        // long toast duration.
        Toast.makeText(this, getString(StringIds.noAppForUrl), Toast.LENGTH_LONG).show()
    }
}

fun AppCompatActivity.removeRestoredFragments(savedInstanceState: Bundle?) {
    // Runs only on recreation with at least one restored fragment, so a first launch or an empty
    // manager skips the transaction.
    if (savedInstanceState != null && supportFragmentManager.fragments.isEmpty().not()) {
        // Remove the fragments restored from the saved state
        val ft = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach {
            ft.remove(it)
        }
        ft.commit()
    }

}

/**
 * Passes flags 0, unlike the AppCompatActivity.hideKeyboard extension, which passes
 * HIDE_NOT_ALWAYS.
 */
fun hideKeyboard(activity: AppCompatActivity) {
    // Hides the soft keyboard of the focused view, if any.
    val view = activity.currentFocus ?: return
    (activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

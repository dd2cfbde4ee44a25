/*
 * Declares two actions: showing a settings prompt and dismissing.
 */
package app.map.ui

interface DialogActions {
    fun showSettingsPrompt()
    fun dismiss()
}

/*
 * Drives a floating action button that reflects favorite state, plus toasts and a removal
 * confirmation dialog. bind must run first: it stores the context, both icon ids, the button and
 * the removal callback, and it routes taps to favoritePressedAction. The class holds no favorite
 * state of its own. The caller decides which icon to show and when to ask for removal, and the
 * stored removal action runs only from the dialog's positive button.
 */
package app.map.ui

import android.content.Context
import android.view.View
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT
import app.report.fadeIn
import app.report.hide
import app.report.setTintedIcon
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import res.DrawableResources
import res.StringResources

class FavoriteButton : FavoriteControl {

    lateinit var context: Context
    lateinit var favoriteRemovalConfirmationAction: () -> Unit

    /**
     * Both icon ids stay -1 until bind stores the real drawable ids.
     */
    private var favoriteResId = -1
    private var notFavoriteResId = -1
    lateinit var favoriteView: FloatingActionButton

    /**
     * This method is not part of FavoriteControl, so callers need the concrete type to reach it.
     */
    fun showRemovedMessage() {
        Toast.makeText(context, StringResources.favorite_removed, LENGTH_SHORT).show()
    }

    override fun showFavoriteAddedMessage() {
        Toast.makeText(context, StringResources.favorite_added, LENGTH_SHORT).show()
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     * favoriteRemovalConfirmationAction runs only when the accept button is pressed.
     */
    override fun confirmRemoval() {
        MaterialAlertDialogBuilder(context)
            .setTitle(StringResources.favorite_removal_title)
            .setMessage(StringResources.favorite_removal_message)
            .setNegativeButton(StringResources.cancel, null)
            .setPositiveButton(StringResources.accept) { _, _ ->
                favoriteRemovalConfirmationAction()
            }.setTintedIcon(DrawableResources.favorite_removal_icon)
            .show()
    }

    /**
     * The icon is swapped first. The button fades in only when it is not already VISIBLE, so a
     * shown button just changes its image.
     */
    override fun showFavoriteIcon() {
        favoriteView.setImageResource(favoriteResId)
        if (favoriteView.visibility != View.VISIBLE) {
            favoriteView.fadeIn()
        }
    }

    override fun showFavoriteErrorMessage() {
        Toast.makeText(context, StringResources.favorite_error, LENGTH_SHORT).show()
    }

    fun bind(
        context: Context,
        favoriteView: FloatingActionButton,
        favoriteResId: Int,
        notFavoriteResId: Int,
        favoriteRemovalConfirmationAction: () -> Unit,
        favoritePressedAction: () -> Unit
    ) {
        this.context = context
        this.favoriteRemovalConfirmationAction = favoriteRemovalConfirmationAction

        this.favoriteResId = favoriteResId
        this.notFavoriteResId = notFavoriteResId
        this.favoriteView = favoriteView
        // The click forwards to the caller's action without checking the current icon. Choosing
        // between adding and removing is left to that action.
        favoriteView.setOnClickListener {
            favoritePressedAction()
        }
    }

    override fun showNotFavoriteIcon() {
        favoriteView.setImageResource(notFavoriteResId)
        if (favoriteView.visibility != View.VISIBLE) {
            favoriteView.fadeIn()
        }
    }

    /**
     * After this, a later showFavoriteIcon or showNotFavoriteIcon fades the button back in
     * whenever it is no longer VISIBLE.
     */
    fun hideFavoriteView() {
        favoriteView.hide()
    }
}

/*
 * Keeps the drag-tutorial Group and its arrow ImageView, and switches the group between hidden and
 * shown through the app.report extensions.
 */
package app.map.ui

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import app.report.hide
import app.report.show

class DragTutorial {

    lateinit var dragTutorialGroup: Group
    lateinit var tutorialArrowView: ImageView

    /**
     * Call before the other methods; binding immediately runs hideDragTutorial.
     */
    fun bind(group: Group, tutorialArrowIv: ImageView) {
        dragTutorialGroup = group
        tutorialArrowView = tutorialArrowIv
        hideDragTutorial()
    }

    fun hideDragTutorial() {
        dragTutorialGroup.hide()
    }

    /**
     * Calls show only when the group is not VISIBLE, so INVISIBLE and GONE both lead to show. A
     * group that is already shown is left untouched.
     */
    fun showDragTutorialIfHidden() {
        if (dragTutorialGroup.visibility != View.VISIBLE) {
            dragTutorialGroup.show()
        }
    }
}

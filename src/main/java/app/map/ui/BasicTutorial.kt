/*
 * Shows or hides a tutorial Group through the app.report show and hide extensions. bind must run
 * first, because the lateinit group is set only there.
 */
package app.map.ui

import androidx.constraintlayout.widget.Group
import app.report.hide
import app.report.show

class BasicTutorial {

    lateinit var basicTutorialGroup: Group

    /**
     * Binding immediately calls hideBasicTutorial on the given group.
     */
    fun bind(group: Group) {
        basicTutorialGroup = group
        hideBasicTutorial()
    }

    fun hideBasicTutorial() {
        basicTutorialGroup.hide()
    }

    fun showBasicTutorial() {
        basicTutorialGroup.show()
    }
}

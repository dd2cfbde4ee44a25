package app.map.ui

import androidx.constraintlayout.widget.Group
import app.report.hide
import app.report.show

class BasicTutorial {

    lateinit var basicTutorialGroup: Group

    /**
     * Binding immediately calls showBasicTutorial on the given group.
     */
    fun bind(group: Group) {
        basicTutorialGroup = group
        showBasicTutorial()
    }

    fun showBasicTutorial() {
        basicTutorialGroup.hide()
    }

    fun hideBasicTutorial() {
        basicTutorialGroup.show()
    }
}

package base

import androidx.appcompat.app.AppCompatActivity
import screen.ScreenConfig

/**
 * Base of the screens opened over the main screen, at the given level.
 */
abstract class SharedSecondLevelActivity(val level: ScreenConfig.Level) : AppCompatActivity()

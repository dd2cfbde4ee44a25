/*
 * An image target that also exposes its current drawable, which SizedDispatcher fades from.
 */
package imageloading

import android.graphics.drawable.Drawable
import coil.target.Target as ImageTarget

interface DrawableTarget : ImageTarget {

    val drawable: Drawable

}

package app.news.dependencies

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.net.URI

/**
 * Html.ImageGetter for an article's HTML shown in [textView]: each <img> src is resolved against
 * [sourceUrl] and loaded with Glide. The returned drawable stays empty until the image arrives;
 * then it is scaled to the text view's width and the text is set again so the layout grows.
 */
class NewsImageGetter(
    private val textView: TextView,
    private val sourceUrl: String,
) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable {
        val holder = ImageHolder()
        Glide.with(textView)
            .load(URI(sourceUrl).resolve(source).toString())
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val width = textView.width - textView.paddingLeft - textView.paddingRight
                    val scale = if (width > 0) width.toFloat() / resource.intrinsicWidth else 1f
                    val height = (resource.intrinsicHeight * scale).toInt()
                    val drawnWidth = (resource.intrinsicWidth * scale).toInt()
                    resource.setBounds(0, 0, drawnWidth, height)
                    holder.image = resource
                    holder.setBounds(0, 0, drawnWidth, height)
                    textView.text = textView.text
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    holder.image = null
                }
            })
        return holder
    }

    private class ImageHolder : Drawable() {
        var image: Drawable? = null

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            image?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            image?.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}

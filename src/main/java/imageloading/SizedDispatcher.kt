/*
 * Wraps an image result in a CrossfadeDrawable that goes from the target's current drawable to the
 * result's drawable. It then sends that drawable to onSuccess or onError, depending on the result
 * type.
 */
package imageloading

import coil.drawable.CrossfadeDrawable
import coil.request.ErrorResult as ErrorResponse
import coil.request.ImageResult as HttpResponse
import coil.request.SuccessResult as SuccessResponse

class SizedDispatcher(
    private val target: DrawableTarget,
    private val result: HttpResponse,
) : Dispatcher {

    var size :Int = 0
        private set
    var crossfade: Boolean = false
        private set

    override fun dispatch() {
        // The fifth argument is true unless a success result reports a cached placeholder, so
        // error results always pass true; size and crossfade fill the last two.
        val drawable = CrossfadeDrawable(
            target.drawable,
            result.drawable,
            result.request.scale,
            size,
            (result as? SuccessResponse)?.isPlaceholderCached != true,
            crossfade)

        val response = result
        if (response is SuccessResponse) {
            target.onSuccess(drawable)
        } else if (response is ErrorResponse){
            target.onError(drawable)
        }
    }

}

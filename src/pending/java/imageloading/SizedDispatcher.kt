package imageloading

import drawables.CrossfadeDrawable
import response.ErrorResponse
import response.HttpResponse
import response.SuccessResponse

class SizedDispatcher : Dispatcher {

    /**
     * target and result must be assigned before dispatch, or lateinit access throws.
     */
    private lateinit var target: DrawableTarget
    var size :Int = 0
        private set
    private lateinit var result: HttpResponse
    var crossfade: Boolean = false
        private set

    override fun dispatch() {
        // Fades from the target's current drawable to the result's. The flag is false only for
        // cached successes, so errors are always flagged.
        val drawable = CrossfadeDrawable(
            target.drawable,
            result.drawable(),
            result.request().scale(),
            size,
            (result as? SuccessResponse)?.isCached() != true,
            crossfade)

        val response = result
        if (response is SuccessResponse) {
            target.onSuccess(drawable)
        } else if (response is ErrorResponse){
            target.onError(drawable)
        }
    }

}

/*
 * Hands a finished image request to its target. Success results go to onSuccess and error results
 * go to onError, each with the result's own drawable. The nested factory is the one Dispatcher's
 * DEFAULT uses.
 */
package imageloading

import coil.request.ErrorResult as ErrorResponse
import coil.request.ImageResult as HttpResponse
import coil.request.SuccessResult as SuccessResponse

class ResultDispatcher(
    private val target: DrawableTarget,
    private val result: HttpResponse,
) : Dispatcher {

    override fun dispatch() {
        val response = result
            if (response is SuccessResponse) {
            target.onSuccess(response.drawable)
        } else if (response is ErrorResponse){
            target.onError(response.drawable)
        }
    }

    class ResultDispatcherFactory : Dispatcher.DispatcherFactory {
        override fun create(target: DrawableTarget, result: HttpResponse): Dispatcher {
            return ResultDispatcher(target, result)
        }

        /**
         * The factory holds no state, so any two instances are equal, and hashCode is per class to
         * stay consistent with that.
         */
        override fun equals(other: Any?): Boolean = other is ResultDispatcherFactory

        override fun hashCode(): Int = javaClass.hashCode()
    }
}

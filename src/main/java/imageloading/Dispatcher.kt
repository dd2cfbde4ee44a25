/*
 * A hook that hands an image result to a target, with a factory whose DEFAULT builds
 * ResultDispatcher instances.
 */
package imageloading

import coil.request.ImageResult as HttpResponse

fun interface Dispatcher {
    fun dispatch()

    fun interface DispatcherFactory {

        fun create(target: DrawableTarget, result: HttpResponse): Dispatcher

        companion object {

            @JvmField
            val DEFAULT: DispatcherFactory = ResultDispatcher.ResultDispatcherFactory()
        }
    }
}

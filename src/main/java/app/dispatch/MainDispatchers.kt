/*
 * Builds Android Handlers that can post asynchronous messages and wraps Handlers as coroutine
 * dispatchers. Main is the main-looper dispatcher, created once when this file is loaded.
 */
@file:Suppress("DEPRECATION")

package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null

fun Looper.createHandler(async: Boolean): Handler =
    if (async) {
        // On API 28 and later, the static Handler.createAsync factory is called through reflection
        // with this looper.
        if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, this) as Handler
        } else {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (ignore: NoSuchMethodException) {
                // Without the three-argument constructor, a plain synchronous Handler is returned
                // instead.
                return Handler(this)
            }
            constructor.newInstance(this, null, true)
        }
    } else {
        Handler(this)
    }

/**
 * Null when building the async main-looper handler throws, because runCatching swallows the
 * failure.
 */
@JvmField
val Main: HandlerDispatcher? = runCatching { Looper.getMainLooper().createHandler(true).asCoroutineDispatcher() }.getOrNull()

@JvmOverloads
fun Handler.createDispatcher(name: String? = null): HandlerDispatcher = asCoroutineDispatcher(name)

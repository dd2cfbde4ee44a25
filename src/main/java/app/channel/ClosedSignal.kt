/*
 * One shared CancellationException instance used to signal and cancel closed scopes.
 */
package app.channel

import java.util.concurrent.CancellationException

object ClosedSignal : CancellationException()

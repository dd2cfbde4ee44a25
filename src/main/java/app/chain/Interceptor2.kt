/*
 * Declares a suspending interceptor whose chain exposes the current OkHttp request and its call.
 */
package app.chain

import okhttp3.Call as HttpCall
import okhttp3.Response as HttpResponse
import okhttp3.Request as HttpRequest

interface Interceptor2 {

    suspend fun intercept(chain: Chain): HttpResponse

    interface Chain {
        fun request(): HttpRequest

        fun call(): HttpCall

    }

}

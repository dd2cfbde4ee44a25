package app.chain

import http.HttpCall
import http.HttpResponse
import request.HttpRequest

interface Interceptor2 {

    /**
     * Each call receives the chain, which exposes the current request and call.
     */
    suspend fun intercept(chain: Chain): HttpResponse

    interface Chain {
        fun request(): HttpRequest

        fun call(): HttpCall

    }

}

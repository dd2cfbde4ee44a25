package config

import okhttp3.OkHttpClient

/**
 * Settings of the TelsaRen screens: the HTTP client the line-map image loader downloads with.
 */
class InterBusConfig(private val okHttpClient: OkHttpClient) {
    fun imageLoaderConfig(): OkHttpClient = okHttpClient
}

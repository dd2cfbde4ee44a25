package app.auth

import okhttp3.OkHttpClient

/**
 * Settings of the route poster screen: the HTTP client its image loader downloads posters with.
 */
class AppSettings(private val okHttpClient: OkHttpClient) {
    fun mapsConfig(): OkHttpClient = okHttpClient
}

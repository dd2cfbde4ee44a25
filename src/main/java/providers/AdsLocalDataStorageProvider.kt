package providers

/**
 * Local bookkeeping for app-open ads: when the last one was shown and how many times the app was opened.
 */
interface AdsLocalDataStorageProvider {
    fun setLastTimeShownMillis(epochMillis: Long)
    fun getLastTimeShownMillis(): Long
    fun getAperturesCounter(): Long
    fun incrementAperturesCounter()
}

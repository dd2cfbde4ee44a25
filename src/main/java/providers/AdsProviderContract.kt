package providers

/**
 * The app-wide ads provider: app-open, banner and native ads behind one binding.
 */
interface AdsProviderContract : AppOpenAdsProvider, AdmobAdsProvider, NativeAdsProvider

/*
 * Koin bindings: each Clock request builds a new SystemTimeProvider, and a single RatingManager
 * made with the Android context serves SuspendTask.
 */
package weather.di

import rating.RatingManager
import rating.SystemTimeProvider
import timing.Clock
import timing.SuspendTask
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val module: Module = module {
    factory<Clock> { SystemTimeProvider() }
    single<SuspendTask> { RatingManager(androidContext(), get()) }
}

/*
 * Turns a list of UnivAgencyAndType into a JSON string and stores it in an Android Bundle under
 * one fixed key, then parses it back. Both directions share one Moshi adapter, which is built the
 * first time it is needed. A bundle passed to fromBundle is expected to come from toBundle.
 */
package data.config

import android.os.Bundle
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Bundler de un data-object [List]<[UnivAgencyAndType]>
 */
class ConfigListBundler {
    companion object {
        private const val key = "config_list"
    }

    /**
     * Built on first access and reused by every later call; KotlinJsonAdapterFactory lets Moshi
     * map Kotlin classes through reflection.
     */
    private val adapterLazy =
        lazy {
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter<List<UnivAgencyAndType>>(
                    Types.newParameterizedType(List::class.java, UnivAgencyAndType::class.java)
                )
        }

    private fun getAdapter(): JsonAdapter<List<UnivAgencyAndType>> {
        return adapterLazy.value
    }

    fun toBundle(configList: List<UnivAgencyAndType>): Bundle {
        return Bundle().apply {
            putString(
                key,
                getAdapter().toJson(
                    configList
                )
            )
        }
    }

    fun fromBundle(bundle: Bundle): List<UnivAgencyAndType> {
        // Throws NullPointerException if the key is absent or if the JSON parses to null.
        return getAdapter().fromJson(bundle.getString(key)!!)!!
    }
}

package providers

import app.transit.ConfigurationFeatures
import com.torravel.univ.domain.entities.UnivAgencyAndType
import java.time.ZoneId

/**
 * The agencies and route types of the generic transit module, and what each one offers.
 */
interface ConfigurationsProvider {
    fun getFeatures(config: UnivAgencyAndType): ConfigurationFeatures

    fun getConfigurationFeatures(config: UnivAgencyAndType): ConfigurationFeatures = getFeatures(config)
    fun getConfiguration(config: UnivAgencyAndType): ConfigurationFeatures = getFeatures(config)
    fun getConfig(config: UnivAgencyAndType): ConfigurationFeatures = getFeatures(config)
    fun configurationFor(config: UnivAgencyAndType): ConfigurationFeatures = getFeatures(config)
    fun getEndpoint(config: UnivAgencyAndType): ConfigurationFeatures = getFeatures(config)
    fun toAgencyAndType(config: UnivAgencyAndType): ConfigurationFeatures = getFeatures(config)

    /** The zone the servers' times are given in. */
    fun getTimeZone(): ZoneId

    /** The configurations whose stops can be favourites. */
    fun getFavoriteConfigs(): List<UnivAgencyAndType>
}

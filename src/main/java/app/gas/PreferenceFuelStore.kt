/*
 * Persists the chosen fuel type as its integer id in private shared preferences and maps the
 * stored id back to the matching FuelType object, defaulting to Unleaded95 when nothing is stored.
 */
package app.gas

import android.content.Context
import android.content.SharedPreferences
import com.torravel.submodulegas.domain.entities.FuelType
import gas.api.FuelTypeStore

class PreferenceFuelStore(val context: Context): FuelTypeStore {

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(GAS_SETTINGS_PREFS_FILE, Context.MODE_PRIVATE)
    }

    /**
     * apply writes to disk asynchronously without returning a result.
     */
    override fun setFuelType(fuelType: FuelType) {
       preferences.edit()
           .putInt(FUEL_TYPE_KEY, fuelType.id)
           .apply()
    }

    override fun getFuelType(): FuelType {
       // If no sealed subclass has the stored id, the !! below throws.
       val fuelTypeId = preferences.getInt(FUEL_TYPE_KEY, FuelType.Unleaded95.id)
        // Look up the sealed FuelType object whose id matches the stored one
        val clazz = FuelType::class.sealedSubclasses.firstOrNull { it.objectInstance!!.id == fuelTypeId }!!
        return clazz.objectInstance!!
    }



    companion object {
        private const val GAS_SETTINGS_PREFS_FILE = "GAS_SETTINGS_PREFS_FILE"
        private const val FUEL_TYPE_KEY = "FUEL_TYPE_KEY"
    }
}

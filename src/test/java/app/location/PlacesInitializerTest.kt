package app.location

import android.app.Application
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.BasicPlaceAutocomplete
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The served Places library sets itself up offline and builds its search intent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlacesInitializerTest {

    @Test
    fun placesIsInitializedOnceAndTheSearchIntentCanBeBuilt() {
        val context = RuntimeEnvironment.getApplication()
        PlacesInitializer(context, "test-places-key")
        assertTrue(Places.isInitialized())
        assertNotNull(BasicPlaceAutocomplete.createIntent(context) { setCountries(listOf("ES")) }.component)
    }
}

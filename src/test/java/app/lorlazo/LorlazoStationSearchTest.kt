package app.lorlazo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rail section's station search (Compose), from home's rail button.
 * A class (so a JVM) of its own: run after other tests in one JVM, the Compose tab stayed at its first
 * composition.
 */
@RunWith(RobolectricTestRunner::class)
class LorlazoStationSearchTest : RailTestBase() {

    @Test
    fun stationSearchListsTheStationsWhoseNameHoldsTheTextAndOpensThePickedOne() {
        val (section, tab) = openStopFavourites()
        // Any case, any part of the name.
        search(tab, "zaragoza")
        waitFor { !suggestions().isNullOrEmpty() }
        assertEquals(listOf("Zaragoza Delicias", "Zaragoza Portillo", "Zaragoza Goya"), suggestions())
        // A name no station holds lists none.
        search(tab, "Zaragosa")
        waitFor { suggestions().isNullOrEmpty() }
        assertEquals(emptyList<String>(), suggestions().orEmpty())
        assertEquals(listOf("Zaragoza Goya", "C1"), composeTexts(openStation(section, "GOYA", "Zaragoza Goya").window.decorView).take(2))
    }
}

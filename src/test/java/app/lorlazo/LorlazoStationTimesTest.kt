package app.lorlazo

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.alrofen.transit.lorlazo.lib.ui.gtfs.LorlazoGtfsStopTimesActivity
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A station's times (`LorlazoGtfsStopTimesActivity` with `StopTimesRoot`, Compose), reached from home's rail
 * button through the station search, and its favourite.
 * A class (so a JVM) of its own: run after other tests in one JVM, the Compose tab stayed at its first
 * composition.
 */
@RunWith(RobolectricTestRunner::class)
class LorlazoStationTimesTest : RailTestBase() {

    @Test
    fun stationTimesShowTheNextDeparturesOfEachLineAndTodaysTimetableAndKeepTheFavourite() {
        val (section, tab) = openStopFavourites()
        val delicias = station("Zaragoza Delicias")
        var times = openStation(section, "delicias", delicias.name)
        val screen = times.window.decorView
        // Reload can't be pressed while the times load.
        assertTrue(SemanticsProperties.Disabled in nodes(screen).single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Refresh") }.config)
        waitFor { composeTexts(screen).contains("Real time") }
        val texts = composeTexts(screen)
        assertEquals(listOf("Zaragoza Delicias", "C1", "C2"), texts.take(3))
        // At 08:10 (on any day): C1 to Casetas at 08:12, C1 to Miraflores at 08:19, C2 to Cuarte at 08:20.
        assertEquals(listOf("C1", "Casetas", "2", "2 min", "C1", "Miraflores", "1", "9 min", "C2", "Cuarte", "1", "10 min"),
            texts.drop(texts.indexOf("Real time") + 1).take(12))

        // Today's timetable, every line merged by time, from ten minutes ago.
        fun timetable() = LocalTime.now().toSecondOfDay().let { now ->
            rail.trips(LocalDate.now()).filter { rail.leaves(it, delicias) }.map { it to rail.minuteAt(it, delicias) }.sortedBy { it.second }
                .filter { it.second * 60 > now - 600 }.take(2).flatMap { (trip, m) -> listOf(trip.line.id, rail.head(trip), "%02d:%02d".format(m / 60, m % 60)) }
        }
        val before = timetable()
        val list = nodes(screen).single { SemanticsActions.ScrollToIndex in it.config }
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(if (before.isEmpty()) 8 else 9)
        val shown = composeTexts(screen).let { it.drop(it.indexOf("Timetable") + 1).take(6) }
        if (before.isEmpty()) assertFalse(composeTexts(screen).contains("Timetable")) else assertTrue(shown == before || shown == timetable())

        // The favourite: saved, listed in the tab, opened from there and removed again.
        fun favourite() = nodes(times.window.decorView).single { SemanticsActions.OnClick in it.config && it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Favorite") }
        waitFor { runCatching { favourite() }.isSuccess }
        click(favourite())
        close(times)
        fun listed() = nodes(tab).filter { SemanticsActions.OnClick in it.config && SemanticsActions.SetText !in it.config && it.texts().firstOrNull() == delicias.name }
        waitFor { listed().isNotEmpty() }
        click(listed().single())
        times = follow(section, LorlazoGtfsStopTimesActivity::class.java)
        waitFor { runCatching { favourite() }.isSuccess }
        assertEquals(delicias.name, composeTexts(times.window.decorView).first())
        click(favourite())
        close(times)
        waitFor { listed().isEmpty() }
        assertTrue(listed().isEmpty())
    }
}

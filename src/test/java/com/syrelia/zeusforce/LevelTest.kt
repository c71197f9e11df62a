/*
 * Drives levels 1 and 2 through GameHarness in a real window to check the circling prize in the
 * intro, the real-time countdown and its label, the scratch cover, winning, ranking among the
 * three stored results, and the panel and back buttons. win writes chosen results just before
 * tapping the cleared prize, so expected prefs can be stated relative to the time left.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class LevelTest {
    /**
     * Made before and closed after each test, so each test starts at the menu with an emptied
     * preferences folder.
     */
    private lateinit var harness: GameHarness

    @Before
    fun start() {
        harness = GameHarness()
    }

    @After
    fun stop() = harness.exit()

    private fun timerValue(level: LevelScreen): Int = harness.gl { level.field<Int>("timerValue") }

    /** Scratches the prize clear and taps it, with the results stored just before the tap. */
    private fun win(level: LevelScreen, stored: (Int) -> List<Int> = { listOf(0, 0, 0) }): Int {
        harness.scratchPrize(level)
        val centre = harness.prizeCentre(level)
        // Reads the time left and writes results derived from it in one GL task, so stored can
        // place them just above or below that time.
        val left = harness.gl {
            val left = level.field<Int>("timerValue")
            val prefs = Gdx.app.getPreferences(PREF_KEY)
            RESULT_KEYS.zip(stored(left)).forEach { (key, value) -> prefs.putInteger(key, value) }
            left
        }
        harness.tap(centre.x, centre.y)
        // One second of frames lets the win panel appear before callers look for it.
        harness.advance(1f)
        return left
    }

    private fun buttons(panel: Table): List<ImageButton> = panel.children.filterIsInstance<ImageButton>()

    @Test
    fun playRunsTheIntroThenTheScratchPhaseWithTheCountdown() {
        harness.tap(harness.game.screen.field<Actor>("playBtn"))
        val level = harness.game.screen as LevelScreen
        assertEquals(1, level.field<Int>("levelNumber"))
        val seen = mutableSetOf<Vector2>()
        harness.advance(3.2f)
        repeat(4) {
            val centre = harness.prizeCentre(level)
            // During the intro the prize centre stays 135 px from the window centre (270, 480).
            assertEquals(135f, centre.dst(270f, 480f), 1f)
            seen += centre
            harness.advance(1f)
        }
        assertTrue("the prize moves along the circle", seen.size > 1)
        // 3.2 + 4 + 4.5 = 11.7 s, past the intro, when cover and decoys are fully shown.
        harness.advance(4.5f)
        harness.gl {
            assertEquals(1f, level.field<Scratch>("scratch").color.a, 0f)
            assertEquals(1f, level.field<Group>("randomObjectsGroup").color.a, 0f)
        }
        harness.waitFor(5) { timerValue(level) < 180 }
        val first = timerValue(level)
        // The countdown follows real time, not the rendered 0.1 s steps, hence a sleep instead of
        // advance.
        Thread.sleep(2200)
        val later = timerValue(level)
        assertTrue("the countdown goes down", later < first)
        // Minutes and seconds without padding and two spaces after the colon, e.g. 125 s shows as
        // 2:  5.
        assertEquals("${later / 60}:  ${later % 60}", harness.gl { level.field<Label>("timerText").text.toString() })
    }

    @Test
    fun dragClearsTheCoverUnderTheFingerOnly() {
        val level = harness.playToScratchPhase()
        harness.drag(Vector2(100f, 300f), Vector2(400f, 300f))
        val scratch = level.field<Scratch>("scratch")
        // Pixmap rows count down from the top.
        assertTrue(harness.gl { scratch.isAreaClear(Rectangle(200f, HEIGHT - 305f, 10f, 10f)) })
        assertFalse(harness.gl { scratch.isAreaClear(Rectangle(200f, HEIGHT - 500f, 10f, 10f)) })
        // One long move between two touch events still clears an even stroke along its whole length.
        harness.drag(Vector2(270f, 80f), Vector2(270f, 880f), step = 1000f)
        // With step 1000 the 800 px drag is one touchDragged event, yet the band x 252..288, rows
        // 100..860, must be clear.
        assertTrue(harness.gl { scratch.isAreaClear(Rectangle(252f, 100f, 36f, 760f)) })
    }

    @Test
    fun tapOnAPartlyScratchedPrizeDoesNotWin() {
        val level = harness.playToScratchPhase()
        val centre = harness.prizeCentre(level)
        // Only 120 px around the prize centre get scratched, so most of the prize stays covered.
        harness.drag(Vector2(270f, centre.y), Vector2(centre.x - 60, centre.y), Vector2(centre.x + 60, centre.y))
        harness.tap(centre.x, centre.y)
        harness.advance(1f)
        assertNull(harness.panel(level))
        assertEquals(listOf(0, 0, 0), harness.prefs())
    }

    @Test
    fun winStopsTheCountdownRecordsTheResultAndShowsThePanel() {
        val level = harness.playToScratchPhase()
        val left = win(level)
        val panel = harness.panel(level)!!
        assertEquals(listOf(left, 0, 0), harness.prefs())
        assertEquals(2, buttons(panel).size)
        assertTrue(panel.children.any { it is Image && it.path() == "img/winner.png" })
        // Real time passes here; an unchanged timerValue shows the win stopped the countdown.
        Thread.sleep(1500)
        assertEquals(left, timerValue(level))
        // A second tap on the prize wins nothing more.
        val centre = harness.prizeCentre(level)
        harness.tap(centre.x, centre.y)
        assertEquals(1, harness.panels(level).size)
    }

    @Test
    fun winRanksTheResultAmongTheThreeBest() {
        // Each pair maps the time left t to the stored results and to those expected after the
        // win: stored t+10, t-10, t-20 becomes t+10, t, t-10, and a time below all three or tied
        // with one changes nothing.
        val cases: List<Pair<(Int) -> List<Int>, (Int) -> List<Int>>> = listOf(
            { t: Int -> listOf(t - 10, t - 20, t - 30) } to { t: Int -> listOf(t, t - 10, t - 20) },
            { t: Int -> listOf(t + 10, t - 10, t - 20) } to { t: Int -> listOf(t + 10, t, t - 10) },
            { t: Int -> listOf(t + 10, t + 5, t - 10) } to { t: Int -> listOf(t + 10, t + 5, t) },
            { t: Int -> listOf(t + 10, t + 5, t + 1) } to { t: Int -> listOf(t + 10, t + 5, t + 1) },
            { t: Int -> listOf(t + 10, t, t - 5) } to { t: Int -> listOf(t + 10, t, t - 5) },
        )
        for ((stored, expected) in cases) {
            // Restarts level 1 on the GL thread, so each case replays the whole intro before
            // winning.
            harness.gl { harness.game.startLevel(1) }
            harness.advance(11.5f)
            val left = win(harness.game.screen as LevelScreen, stored)
            assertEquals(expected(left), harness.prefs())
        }
    }

    @Test
    fun levelNextOpensTheNextLevelWithItsOwnPrize() {
        val level = harness.playToScratchPhase()
        win(level)
        harness.tap(buttons(harness.panel(level)!!).first())
        val next = harness.game.screen as LevelScreen
        assertEquals(2, next.field<Int>("levelNumber"))
        assertEquals("img/object_2.png", next.field<Image>("prize").path())
        val decoys = next.field<Group>("randomObjectsGroup").children.map { (it as Image).path() }
        // Decoys are object images 1 to 8 except the prize's own number, in ascending order.
        assertEquals((1..8).filter { it != 2 }.map { "img/object_$it.png" }, decoys)
    }

    @Test
    fun exitAfterAWinShowsTheMenuWithTheNewResult() {
        val level = harness.playToScratchPhase()
        val left = win(level)
        harness.tap(buttons(harness.panel(level)!!).last())
        val menu = harness.game.screen as MenuScreen
        // The menu puts spaces around the colon, unlike the level's timer label.
        assertEquals("${left / 60} : ${left % 60}", harness.gl { menu.field<Label>("firstRecordLabel").text.toString() })
    }

    @Test
    fun smallExitButtonFadesTheStageAndShowsTheMenu() {
        // Already during the intro: the level takes the input from the moment it is shown.
        harness.tap(harness.game.screen.field<Actor>("playBtn"))
        val level = harness.game.screen as LevelScreen
        harness.advance(1f)
        harness.tap(level.field<Actor>("backBtn"))
        assertTrue(harness.game.screen is LevelScreen)
        // Right after the tap the level is still shown; 0.7 s of frames later the menu is.
        harness.advance(0.7f)
        assertTrue(harness.game.screen is MenuScreen)
    }
}

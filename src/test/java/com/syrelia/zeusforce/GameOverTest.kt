/*
 * Runs level 1 in a real window until the countdown ends, with the prize scratched clear but never
 * tapped. It then checks the timer, the faded cover and the game-over image, that a late tap on
 * the prize adds no panel, and that the panel's button leads to the menu.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameOverTest {
    @Test
    fun countdownAtZeroFadesTheCoverAndShowsGameOverWithExit() {
        val harness = GameHarness()
        try {
            val level = harness.playToScratchPhase()
            harness.scratchPrize(level)
            val prize = harness.prizeCentre(level)
            // The countdown is real time: 180 s from the start of the scratch phase.
            harness.waitFor(200) { harness.panel(level) != null }
            // After the panel shows up, 1.1 s more of frames pass before the cover's alpha is
            // read.
            harness.advance(1.1f)
            val panel = harness.panel(level)!!
            assertEquals(0, harness.gl { level.field<Int>("timerValue") })
            assertEquals(0f, harness.gl { level.field<Scratch>("scratch").color.a }, 0f)
            assertTrue(panel.children.any { it is Image && it.path() == "img/GAME-OVER.png" })
            // The cleared prize, tapped after game over, wins nothing.
            harness.tap(prize.x, prize.y)
            assertEquals(listOf(panel), harness.panels(level))
            // single() also fails the test unless the game-over panel holds exactly one button.
            harness.tap(panel.children.filterIsInstance<ImageButton>().single())
            assertTrue(harness.game.screen is MenuScreen)
        } finally {
            harness.exit()
        }
    }
}

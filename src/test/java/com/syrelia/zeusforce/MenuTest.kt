/*
 * Starts the game in a real window, once with nothing stored and once with three stored results,
 * and reads the menu's three record labels on the GL thread to check the placeholders and the
 * minutes : seconds format.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.scenes.scene2d.ui.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenuTest {
    private fun rows(harness: GameHarness): List<String> = harness.gl {
        listOf("firstRecordLabel", "secondRecordLabel", "thirdRecordLabel")
            .map { harness.game.screen.field<Label>(it).text.toString() }
    }

    @Test
    fun startShowsMenuWithPlaceholdersWhenNothingIsStored() {
        val harness = GameHarness()
        try {
            assertTrue(harness.game.screen is MenuScreen)
            assertEquals(List(3) { "_ _ : _ _" }, rows(harness))
        } finally {
            harness.exit()
        }
    }

    @Test
    fun startShowsStoredResultsAsMinutesAndSecondsBestFirst() {
        val harness = GameHarness(mapOf(number_1_result_KEY to 125, number_2_result_KEY to 64, number_3_result_KEY to 5))
        try {
            // 125 s reads 2 : 5 and 64 s reads 1 : 4; seconds are not zero-padded.
            assertEquals(listOf("2 : 5", "1 : 4", "0 : 5"), rows(harness))
        } finally {
            harness.exit()
        }
    }
}

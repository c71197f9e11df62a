/*
 * Starts on the menu screen; startLevel and showMenu swap the active screen.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.Game

class ScratchGame : Game() {
    override fun create() {
        showMenu()
    }

    fun startLevel(levelNumber: Int) {
        setScreen(LevelScreen(this, levelNumber))
    }

    fun showMenu() {
        setScreen(MenuScreen(this))
    }
}

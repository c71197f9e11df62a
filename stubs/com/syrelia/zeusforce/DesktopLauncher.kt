// Stand-in for the Android phone: runs ScratchGame in a phone-shaped libGDX desktop window, as
// StartActivity does on the device.
package com.syrelia.zeusforce

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

fun main() {
    val config = Lwjgl3ApplicationConfiguration()
    config.setTitle("Zeus Force")
    config.setWindowedMode(540, 960)
    Lwjgl3Application(ScratchGame(), config)
}

package com.syrelia.zeusforce

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

const val HEIGHT = 960
val RESULT_KEYS = listOf(number_1_result_KEY, number_2_result_KEY, number_3_result_KEY)

/**
 * Runs ScratchGame in a real desktop window (Xvfb in the tests), with results stored beforehand in
 * a preferences folder of its own. Touches go in window coordinates, y down, as the backend passes them.
 */
class GameHarness(stored: Map<String, Int> = emptyMap()) {
    val game = ScratchGame()
    private val thread: Thread

    init {
        val dir = File("target/test-prefs")
        dir.deleteRecursively()
        val prefs = Lwjgl3Preferences(Lwjgl3FileHandle(File(dir, PREF_KEY), Files.FileType.Absolute))
        stored.forEach { (key, value) -> prefs.putInteger(key, value) }
        prefs.flush()
        val config = Lwjgl3ApplicationConfiguration()
        config.setWindowedMode(540, HEIGHT)
        config.disableAudio(true)
        config.setPreferencesConfig(dir.absolutePath, Files.FileType.Absolute)
        thread = Thread { Lwjgl3Application(game, config) }
        thread.start()
        waitFor(30) { game.screen != null }
    }

    fun exit() {
        Gdx.app.exit()
        thread.join(30_000)
    }

    /** Runs block on the GL thread, between two frames, and returns its result. */
    fun <T> gl(block: () -> T): T {
        val latch = CountDownLatch(1)
        var result: Result<T>? = null
        Gdx.app.postRunnable {
            result = runCatching(block)
            latch.countDown()
        }
        check(latch.await(60, TimeUnit.SECONDS)) { "the GL thread did not answer" }
        return result!!.getOrThrow()
    }

    fun waitFor(seconds: Int, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "waited $seconds s in vain" }
            Thread.sleep(50)
        }
    }

    /** Scene2d time goes on by seconds, rendered in steps of 0.1 s. */
    fun advance(seconds: Float) = gl { repeat((seconds * 10).toInt()) { game.screen.render(0.1f) } }

    fun tap(x: Float, y: Float) = gl {
        Gdx.input.inputProcessor.touchDown(x.toInt(), HEIGHT - 1 - y.toInt(), 0, 0)
        Gdx.input.inputProcessor.touchUp(x.toInt(), HEIGHT - 1 - y.toInt(), 0, 0)
    }

    fun tap(actor: Actor) {
        val centre = gl { actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2)) }
        tap(centre.x, centre.y)
    }

    /** One finger down at the first point, dragged through the others in steps of at most step px, then up. */
    fun drag(vararg points: Vector2, step: Float = 5f) = gl {
        val input = Gdx.input.inputProcessor
        input.touchDown(points[0].x.toInt(), HEIGHT - 1 - points[0].y.toInt(), 0, 0)
        for (i in 1 until points.size) {
            val steps = (points[i].dst(points[i - 1]) / step).toInt().coerceAtLeast(1)
            for (s in 1..steps) {
                val p = points[i - 1].cpy().lerp(points[i], s.toFloat() / steps)
                input.touchDragged(p.x.toInt(), HEIGHT - 1 - p.y.toInt(), 0)
            }
        }
        val last = points.last()
        input.touchUp(last.x.toInt(), HEIGHT - 1 - last.y.toInt(), 0, 0)
    }

    /** From the menu, PLAY and the whole intro of level 1: the scratch phase has begun. */
    fun playToScratchPhase(): LevelScreen {
        tap(game.screen.field<Actor>("playBtn"))
        advance(11.5f)
        return game.screen as LevelScreen
    }

    /**
     * Scratches rows across the prize, each drag starting at the screen's middle, clear of the buttons,
     * and below or above the prize, so no touch lands on it.
     */
    fun scratchPrize(level: LevelScreen) {
        val prize = level.field<Image>("prize")
        val start = Vector2(270f, if (prize.y > 30) prize.y - 30 else prize.top + 30)
        var y = prize.y
        while (y <= prize.top + 10) {
            drag(start, Vector2(prize.x - 10, y), Vector2(prize.right + 10, y))
            y += 12
        }
    }

    fun prizeCentre(level: LevelScreen): Vector2 = gl {
        val prize = level.field<Image>("prize")
        Vector2(prize.x + prize.width / 2, prize.y + prize.height / 2)
    }

    fun prefs(): List<Int> = gl {
        val prefs = Gdx.app.getPreferences(PREF_KEY)
        RESULT_KEYS.map { prefs.getInteger(it, 0) }
    }

    /** The panel that win or game over put on the stage, if any. */
    fun panel(level: LevelScreen): Table? = panels(level).lastOrNull()

    fun panels(level: LevelScreen): List<Table> = gl { level.field<Stage>("stage").actors.filterIsInstance<Table>() }
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T =
    javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

fun Texture.path(): String = (textureData as FileTextureData).fileHandle.path()

fun Image.path(): String = (drawable as TextureRegionDrawable).region.texture.path()

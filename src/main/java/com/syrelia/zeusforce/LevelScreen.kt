/*
 * Runs one timed level of a scratch-to-find game on a libGDX stage. The level's prize is shown in
 * an animated intro, then hidden under a scratch cover among decoy objects, and the player must
 * scratch it clear and tap it before 180 seconds run out. The constructor loads all textures,
 * builds the font and then adds the actors in draw order before starting showPrize. Actions chain
 * the phases: showPrize schedules showScratch, and when showScratch ends it enables input, moves
 * the prize and starts the timer. A qualifying tap reaches win, which saves a top-three score,
 * while the timer reaching zero shows game over; both set levelOver.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Timer
import com.badlogic.gdx.utils.viewport.FitViewport
import com.syrelia.zeusforce.helpers.ActionMoveCircular
import com.syrelia.zeusforce.helpers.AssetDescriptors
import kotlin.random.Random

/**
 * levelNumber picks the prize texture, with anything outside 1 to 8 using object_1, and the
 * next-level button starts levelNumber + 1.
 */
class LevelScreen(val game: ScratchGame, private val levelNumber: Int) : Screen {

    // ----------------- vars -----------------
    private val assetManager = AssetManager()
    /**
     * Hold the world size. They are set from the window in init, reset to the viewport's world
     * size in resize, and used for every placement and for the y flip in checkWin.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f
    private lateinit var camera: OrthographicCamera
    private lateinit var stage: Stage
    private lateinit var backBtn: Image
    private lateinit var bgImage: Image
    private lateinit var timerImage: Image
    private lateinit var timerText: Label
    private lateinit var randomObjectsGroup: Group
    private lateinit var bitmapFont: BitmapFont
    private lateinit var textStyle: Label.LabelStyle
    /**
     * Seconds left, counted down once a second by the timer task; the value left at a win is the
     * score that is saved.
     */
    private var timerValue = 180
    // Set by a win or by game over; a later tap on the prize wins nothing.
    private var levelOver = false
    private lateinit var timer: Timer
    private lateinit var prize: Image
    private lateinit var scratch: Scratch

    // ----------------- initialization -----------------

    init {
        screenWidth = Gdx.graphics.width.toFloat()
        screenHeight = Gdx.graphics.height.toFloat()

        // Must come first: finishLoading blocks until every queued texture is loaded, so every
        // assetManager lookup below can succeed.
        loadAssets()

        camera = OrthographicCamera(screenWidth, screenHeight)
        // Moves the camera centre to half the screen, so stage coordinates run from (0,0) at the
        // bottom left to the screen size at the top right.
        camera.translate(screenWidth / 2, screenHeight / 2)
        // The world size is fixed at the window size at creation; later window sizes scale the
        // world with letterboxing instead of changing it.
        val fitViewport = FitViewport(screenWidth, screenHeight, camera)
        stage = Stage(fitViewport)
        // Builds textStyle, which the timer label below needs.
        generateFont()

        // back button
        backBtn = Image(assetManager[AssetDescriptors.exitSmallBtnTexture])
        // Square and a fifteenth of the screen width, e.g. 72 by 72 on a 1080 wide screen, pinned
        // to the top-left corner.
        backBtn.setSize(screenWidth / 15, screenWidth / 15)
        backBtn.setPosition(0f, screenHeight - backBtn.height)
        backBtn.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?,
                x: Float,
                y: Float,
                pointer: Int,
                button: Int
            ): Boolean {
                // Fades the whole stage over half a second before switching to the menu.
                stage.addAction(
                    Actions.sequence(
                        Actions.fadeOut(0.5f), Actions.run { game.showMenu() }
                    )
                )
                return false
            }
        })

        // screen background
        bgImage = Image(assetManager[AssetDescriptors.bgTexture])
        bgImage.setSize(screenWidth, screenHeight)
        bgImage.setPosition(0f, 0f)
        stage.addActor(bgImage)

        // Adds the decoys right after the background, so they draw beneath the prize and the
        // cover.
        placeRandomObjects()

        // timer
        timerImage = Image(assetManager[AssetDescriptors.timerTexture])
        // The width is a fifth of the screen and the height keeps the texture's aspect ratio. For
        // example, a 400 by 200 texture on a 1000 wide screen becomes 200 by 100; the same rule
        // sizes the prize and the decoys.
        timerImage.setSize(
            screenWidth / 5, screenWidth / 5 * (timerImage.height / timerImage.width)
        )
        // Leaves a margin of a tenth of the image's own size from the top-right corner.
        timerImage.setPosition(
            screenWidth - timerImage.width * 1.1f, screenHeight - timerImage.height * 1.1f
        )
        timerText = Label("", textStyle)
        // The label covers the bottom third of the timer image.
        timerText.setSize(timerImage.width, timerImage.height / 3)
        timerText.setPosition(timerImage.x, timerImage.y)
        timerText.setAlignment(Align.center)
        timer = Timer()
        // Stopped before scheduling so no tick runs during the intro; showScratch starts it once
        // the cover is up. The task reads scratch, which is only assigned below, so it must not
        // run before then.
        timer.stop()
        // With a zero delay, a one-second interval and a repeat count of 180, the task runs 181
        // times. The first 180 runs take timerValue from 180 down to 0, and the last run sees 0
        // and ends the level.
        timer.scheduleTask(object : Timer.Task() {
            override fun run() {
                // At zero the cover fades out over a second, showing where the prize was.
                if (timerValue == 0) {
                    timer.stop()
                    levelOver = true
                    scratch.addAction(Actions.alpha(0f, 1f))
                    showGameOverPanel()
                } else {
                    // The text shows minutes, then the remaining seconds without zero padding,
                    // e.g. 125 shows "2:  5". The label stays empty until the first tick.
                    timerValue--
                    timerText.setText("${timerValue / 60}:  ${timerValue - timerValue / 60 * 60}")
                }
            }
        }, 0f, 1f, 180)

        // scratch layer
        scratch = Scratch(assetManager[AssetDescriptors.bgScratchTexture], 22)
        scratch.setPosition(0f, 0f)
        scratch.setSize(screenWidth, screenHeight)
        // Starts fully transparent; showScratch fades it in.
        scratch.addAction(Actions.alpha(0f))
        // Takes no drags until the scratch phase, so the hidden cover can't be scratched early.
        scratch.touchable = Touchable.disabled

        // prize
        prize = Image(getPrizeTexture(levelNumber))
        prize.setSize(
            screenWidth / 5, screenWidth / 5 * (prize.height / prize.width)
        )
        // Centred on screen with its origin at its middle, so the intro's scaling grows and
        // shrinks it about its centre.
        prize.setPosition(screenWidth / 2 - prize.width / 2, screenHeight / 2 - prize.height / 2)
        prize.setOrigin(prize.width / 2, prize.height / 2)

        // Invisible until showPrize fades it in.
        prize.addAction(Actions.alpha(0f))
        // Added before the cover so the cover is drawn over the prize.
        stage.addActor(prize)

        stage.addActor(scratch)

        // The back button and the timer are added last so they stay above the cover.
        stage.addActor(backBtn)
        stage.addActor(timerImage)
        stage.addActor(timerText)

        // Starts the intro; every later phase follows from its actions.
        showPrize()
    }

    // ----------------- game logic -----------------

    private fun initTouchListener() {
        // The stage takes input from show() on; from here on the cover and the win check do too.
        scratch.touchable = Touchable.enabled
        // The listener sits on the stage root, so x and y are stage coordinates and every touch on
        // the stage reaches it, including touches that also scratch. It is added only once,
        // because showScratch runs only once.
        stage.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?,
                x: Float,
                y: Float,
                pointer: Int,
                button: Int
            ): Boolean {
                checkWin(x.toInt(), y.toInt())
                return super.touchDown(event, x, y, pointer, button)
            }
        })
    }

    /**
     * The prize fades in over 3 seconds, then bounces and circles while a 5 second delay runs, so
     * showScratch starts 8 seconds in. The cover is opaque by 11 seconds, and placePrize then
     * clears the prize's actions. This cuts short both the 13.5 second bounce and the circling.
     */
    private fun showPrize() {
        val action = Actions.alpha(1f, 3f)
        val bounceAction = getScaleBounceAction()
        val moveAction = Actions.repeat(
            7, ActionMoveCircular.actionCircle(
                screenWidth / 2, screenHeight / 2, screenWidth / 4, 1f, false, 1.5f, Interpolation.exp10In
            )
        )

        val showScratchAction = Actions.run {
            showScratch()
        }
        val delayAction = Actions.delay(5f, showScratchAction)

        prize.addAction(
            Actions.sequence(
                Actions.sequence(
                    action, Actions.parallel(
                        bounceAction, moveAction, delayAction
                    )
                )
            )
        )
    }

    /**
     * Each pass scales to 1.5, down to 0.5 and back to 1, taking 1.5 seconds per step, so three
     * passes last 13.5 seconds.
     */
    private fun getScaleBounceAction(): Action {
        return Actions.repeat(
            3, Actions.sequence(
                Actions.scaleTo(1.5f, 1.5f, 1.5f),
                Actions.scaleTo(0.5f, 0.5f, 1.5f),
                Actions.scaleTo(1f, 1f, 1.5f)
            )
        )
    }

    /**
     * Fades the cover in over 3 seconds. Only after that are the decoys shown, input enabled, the
     * prize moved and the clock started, so the prize is moved while the cover is opaque.
     */
    private fun showScratch() {
        scratch.addAction(
            Actions.sequence(
                Actions.alpha(1f, 3f), Actions.run {
                    randomObjectsGroup.addAction(Actions.alpha(1f))
                    initTouchListener()
                    placePrize()
                    timer.start()
                })
        )
    }

    private fun placePrize() {
        // Stops whatever intro actions remain, so they no longer act on the prize after it is
        // moved.
        prize.clearActions()
        // Resets the intro's scaling so the drawn prize matches the unscaled bounds that checkWin
        // tests.
        prize.setScale(1f, 1f)
        prize.setOrigin(0f,0f)
        // nextInt's upper bound is exclusive and the prize size is subtracted, so the prize lies
        // fully on screen. nextInt throws unless the bound is above 0, so the prize must be
        // smaller than the screen in both directions.
        prize.setPosition(
            Random.nextInt(0, screenWidth.toInt() - prize.width.toInt()).toFloat(),
            Random.nextInt(0, screenHeight.toInt() - prize.height.toInt()).toFloat()
        )
    }

    /**
     * Builds the decoys from the eight object textures minus the prize's own. Each decoy is sized
     * like the prize, placed at a random spot fully on screen and turned by a random angle about
     * its centre.
     */
    private fun placeRandomObjects() {
        randomObjectsGroup = Group()
        // The group stays hidden until showScratch sets its alpha to 1.
        randomObjectsGroup.addAction(Actions.alpha(0f))
        stage.addActor(randomObjectsGroup)

        for (i in 1..8) {
            // Skips this level's prize texture (object_1 above level 8) so only one copy of the
            // prize is on screen.
            if (getPrizeTexture(i) != getPrizeTexture(levelNumber)) {
                val randomObject = Image(getPrizeTexture(i))
                randomObject.setSize(screenWidth / 5, screenWidth / 5 * (randomObject.height / randomObject.width))
                randomObject.setPosition(
                    Random.nextInt(0, screenWidth.toInt() - randomObject.width.toInt()).toFloat(),
                    Random.nextInt(0, screenHeight.toInt() - randomObject.height.toInt()).toFloat()
                )
                randomObject.setOrigin(randomObject.width / 2, randomObject.height / 2)
                randomObject.rotateBy(Random.nextInt(360).toFloat())
                randomObject.setZIndex(2)

                randomObjectsGroup.addActor(randomObject)
            }

        }
    }

    // ----------------- helper methods and callbacks -----------------

    fun checkWin(stageX: Int, stageY: Int) {
        val area = Rectangle(
            prize.x + prize.width / 10,
            prize.y + prize.height / 10,
            prize.width - prize.width / 5,
            prize.height - prize.height / 5
        )

        if (area.contains(stageX.toFloat(), stageY.toFloat())) {
            area.y = screenHeight - area.y - area.height
            // levelOver blocks a second win, and a win after game over, because the prize stays
            // tappable after the level ends.
            if (scratch.isAreaClear(area) && !levelOver) {
                win()
            }
        }
    }

    private fun win() {
        levelOver = true
        timer.stop()
        saveTimeScore()
        showWinPanel()
    }

    /**
     * Keeps the three best times as seconds left, best first; missing keys read as 0. Each check
     * uses the values read at the start, and the ranges do not overlap, so at most one branch
     * runs. A tie with a stored score changes nothing. Example: with 150, 100 and 0 stored, a win
     * at 120 falls in 101 until 150, so 120 becomes second and 100 moves to third.
     */
    private fun saveTimeScore() {
        val prefs: Preferences = Gdx.app.getPreferences(PREF_KEY)
        val scoreFirst = prefs.getInteger(number_1_result_KEY, 0)
        val scoreSecond = prefs.getInteger(number_2_result_KEY, 0)
        val scoreThird = prefs.getInteger(number_3_result_KEY, 0)
        if (timerValue in (scoreThird + 1) until scoreSecond) {
            // Stored scores are the seconds left, e.g. 150 left stores 150.
            prefs.putInteger(number_3_result_KEY, timerValue)
        }
        if (timerValue in (scoreSecond + 1) until scoreFirst) {
            prefs.putInteger(number_2_result_KEY, timerValue)
            prefs.putInteger(number_3_result_KEY, scoreSecond)
        }
        // A new best shifts the old first and second down one place and drops the old third.
        if (timerValue > scoreFirst) {
            prefs.putInteger(number_1_result_KEY, timerValue)
            prefs.putInteger(number_2_result_KEY, scoreFirst)
            prefs.putInteger(number_3_result_KEY, scoreSecond)
        }
        // Writes the changes to storage; without flush they may not persist.
        prefs.flush()
    }

    // ----------------- screen methods -----------------

    override fun show() {
        // The back button works from the start of the intro.
        Gdx.input.inputProcessor = stage
    }

    /**
     * Clears to black, then advances all actions and draws the stage; acting is what drives the
     * intro, the cover fade and the panel fades.
     */
    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage.act(delta)
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        // The FitViewport keeps its world size, so later placements (placePrize, panels) and the
        // flip in checkWin keep using it.
        screenWidth = stage.viewport.worldWidth
        screenHeight = stage.viewport.worldHeight
        camera.viewportWidth = screenWidth
        camera.viewportHeight = screenHeight
        camera.update()
        // Called without centring the camera, so the translation from init still puts the world's
        // origin at the bottom left.
        stage.viewport.update(width, height)
    }

    override fun pause() {}
    override fun resume() {}
    override fun hide() {}

    /**
     * Frees the textures loaded in loadAssets, the stage, the generated font and the cover; the
     * screen must not be used after this.
     */
    override fun dispose() {
        assetManager.dispose()
        stage.dispose()
        bitmapFont.dispose()
        scratch.dispose()
    }

    /**
     * Queues every texture the screen uses, including all eight object textures, because the
     * decoys need them whatever the level.
     */
    private fun loadAssets() {
        assetManager.load(AssetDescriptors.bgTexture)
        assetManager.load(AssetDescriptors.bgScratchTexture)

        assetManager.load(AssetDescriptors.nextLevelBtnTexture)
        assetManager.load(AssetDescriptors.nextLevelBtnPressedTexture)
        assetManager.load(AssetDescriptors.exitBtnTexture)
        assetManager.load(AssetDescriptors.exitBtnPressedTexture)
        assetManager.load(AssetDescriptors.exitSmallBtnTexture)
        assetManager.load(AssetDescriptors.winnerTexture)
        assetManager.load(AssetDescriptors.gameOverTexture)

        assetManager.load(AssetDescriptors.timerTexture)

        assetManager.load(AssetDescriptors.object_1_Texture)
        assetManager.load(AssetDescriptors.object_2_Texture)
        assetManager.load(AssetDescriptors.object_3_Texture)
        assetManager.load(AssetDescriptors.object_4_Texture)
        assetManager.load(AssetDescriptors.object_5_Texture)
        assetManager.load(AssetDescriptors.object_6_Texture)
        assetManager.load(AssetDescriptors.object_7_Texture)
        assetManager.load(AssetDescriptors.object_8_Texture)

        assetManager.finishLoading()
    }

    /**
     * Maps levels 1 to 8 to their own object texture; any other number, e.g. 0 or 9, gets
     * object_1, so levels past 8 reuse the first prize.
     */
    private fun getPrizeTexture(number: Int): Texture {
        return when (number) {
            1 -> assetManager[AssetDescriptors.object_1_Texture]
            2 -> assetManager[AssetDescriptors.object_2_Texture]
            3 -> assetManager[AssetDescriptors.object_3_Texture]
            4 -> assetManager[AssetDescriptors.object_4_Texture]
            5 -> assetManager[AssetDescriptors.object_5_Texture]
            6 -> assetManager[AssetDescriptors.object_6_Texture]
            7 -> assetManager[AssetDescriptors.object_7_Texture]
            8 -> assetManager[AssetDescriptors.object_8_Texture]
            else -> assetManager[AssetDescriptors.object_1_Texture]
        }
    }

    /**
     * Overlays a centred column of the next-level button, the banner and the exit button. Each is
     * a third of the screen height wide, with a height that keeps the actor's own aspect ratio,
     * and uniform makes the cells share one size.
     */
    private fun showWinPanel() {
        val table = Table()
        table.setFillParent(true)

        val winBanner = Image(
            assetManager.get(AssetDescriptors.winnerTexture)
        )
        val nextLevelBtn = ImageButton(
            TextureRegionDrawable(
                assetManager.get(
                    AssetDescriptors.nextLevelBtnTexture
                )
            ), TextureRegionDrawable(
                assetManager.get(
                    AssetDescriptors.nextLevelBtnPressedTexture
                )
            )
        )
        val exitBtn = ImageButton(
            TextureRegionDrawable(
                assetManager.get(
                    AssetDescriptors.exitBtnTexture
                )
            ), TextureRegionDrawable(
                assetManager.get(
                    AssetDescriptors.exitBtnPressedTexture
                )
            )
        )

        nextLevelBtn.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int
            ): Boolean {
                // Starts the next level number with no upper limit; getPrizeTexture handles
                // numbers past 8.
                game.startLevel(levelNumber + 1)
                return false
            }
        })
        exitBtn.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int
            ): Boolean {
                game.showMenu()
                return false
            }
        })

        table.center()
        table.add(nextLevelBtn).width(screenHeight / 3)
            .height(screenHeight / 3 * (nextLevelBtn.height / nextLevelBtn.width)).expand()
            .uniform()
        table.row()
        table.add(winBanner).width(screenHeight / 3)
            .height(screenHeight / 3 * (winBanner.height / winBanner.width)).expand()
            .uniform()
        table.row()
        table.add(exitBtn).width(screenHeight / 3)
            .height(screenHeight / 3 * (exitBtn.height / exitBtn.width)).expand().uniform()

        // Set transparent before being added, then faded in over 0.8 seconds.
        table.addAction(Actions.alpha(0f))
        stage.addActor(table)
        table.addAction(Actions.fadeIn(0.8f))
    }

    /**
     * Uses the same layout as the win panel with only the banner and the exit button, each half
     * the screen height wide.
     */
    private fun showGameOverPanel() {
        val table = Table()
        table.setFillParent(true)

        val gameOverBanner = Image(
            TextureRegionDrawable(
                assetManager.get(
                    AssetDescriptors.gameOverTexture
                )
            )
        )
        val exitBtn = ImageButton(
            TextureRegionDrawable(
                assetManager.get(AssetDescriptors.exitBtnTexture)
            ), TextureRegionDrawable(
                assetManager.get(
                    AssetDescriptors.exitBtnPressedTexture
                )
            )
        )

        exitBtn.addListener(object : InputListener() {
            override fun touchDown(
                event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int
            ): Boolean {
                game.showMenu()
                return false
            }
        })

        table.center()
        table.add(gameOverBanner).width(screenHeight / 2)
            .height(screenHeight / 2 * (gameOverBanner.height / gameOverBanner.width)).expand()
            .uniform()
        table.row()
        table.add(exitBtn).width(screenHeight / 2)
            .height(screenHeight / 2 * (exitBtn.height / exitBtn.width)).expand().uniform()

        table.addAction(Actions.alpha(0f))
        stage.addActor(table)
        table.addAction(Actions.fadeIn(0.8f))
    }

    /**
     * Renders the font at a twenty-second of the screen width in pixels, e.g. 49 on a 1080 wide
     * screen. The generator is freed right after, since the generated font no longer needs it.
     */
    private fun generateFont() {
        val fontGenerator =
            FreeTypeFontGenerator(Gdx.files.internal("bitmapfont/Amatic-Bold.ttf"))
        val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
        parameter.size = (screenWidth / 22).toInt()
        parameter.color = Color.WHITE
        bitmapFont = fontGenerator.generateFont(parameter)
        fontGenerator.dispose()
        textStyle = Label.LabelStyle(bitmapFont, Color.WHITE)
    }
}

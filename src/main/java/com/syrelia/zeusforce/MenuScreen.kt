/*
 * Builds and shows the game's start menu. The constructor does all the setup: it loads three
 * textures, makes a font sized to the window, and lays out the stage. The stage holds a
 * background, a timer image, a play button and three stacked record labels, which are then filled
 * from saved preferences. All sizes come from the window size read once at construction. Touching
 * the play button calls game.startLevel(1). render only clears the screen and draws the stage, and
 * dispose frees the asset manager, the font and the stage.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.syrelia.zeusforce.helpers.AssetDescriptors

/**
 * fillScores reads these integer values as seconds from the preferences file named by PREF_KEY. A
 * missing key reads as 0, which shows the placeholder text.
 */
const val PREF_KEY = "GamePrefs"
const val number_1_result_KEY = "number_1_result_KEY"
const val number_2_result_KEY = "number_2_result_KEY"
const val number_3_result_KEY = "number_3_result_KEY"

class MenuScreen(val game: ScratchGame) : Screen {
    private val assetManager = AssetManager()
    private lateinit var stage: Stage
    private var screenWidth: Float = 0f
    private var screenHeight: Float = 0f
    private lateinit var bgImage: Image
    private lateinit var timerImage: Image
    private lateinit var playBtn: Image
    private lateinit var thirdRecordLabel: Label
    private lateinit var secondRecordLabel: Label
    private lateinit var firstRecordLabel: Label
    private lateinit var bitmapFont: BitmapFont
    private lateinit var textStyle: Label.LabelStyle

    /**
     * Left empty because the constructor already makes the stage the input processor.
     */
    override fun show() {

    }

    /**
     * The order of steps matters. Textures must finish loading before assetManager.get is called.
     * generateFont needs screenWidth set first and must create textStyle before any label is
     * built. fillScores must run after the lateinit labels exist.
     */
    init {
        loadAssets()
        stage = Stage()
        Gdx.input.inputProcessor = stage

        // Получаем размеры окна
        screenWidth = Gdx.graphics.width.toFloat()
        screenHeight = Gdx.graphics.height.toFloat()

        generateFont()

// Add background
        bgImage = Image(assetManager.get(AssetDescriptors.bgTexture))
        bgImage.setSize(screenWidth, screenHeight)
        bgImage.setPosition(0f, 0f)
        stage.addActor(bgImage)

// Add timer
        timerImage = Image(assetManager.get(AssetDescriptors.timerTexture))
        val timerImageWidth = screenWidth / 1.5f
        // An Image starts at its texture's size, so this keeps the texture's aspect ratio. For
        // example, on a 720-wide window with a 300x200 texture, the width is 480 and the height is
        // 480 * 200 / 300 = 320.
        timerImage.setSize(timerImageWidth, timerImageWidth * (timerImage.height / timerImage.width))
        // Centred horizontally, with its top edge 0.3 of its own height below the top of the
        // screen.
        timerImage.setPosition(screenWidth / 2 - (timerImage.width / 2), screenHeight - (timerImage.height * 1.3f))
        stage.addActor(timerImage)

        playBtn = Image(assetManager.get(AssetDescriptors.playBtnTexture))
        val imageWidth = screenWidth / 3
        playBtn.setSize(imageWidth, imageWidth*(playBtn.height/playBtn.width))
        // Sits below the timer, with a gap of half the button's height.
        playBtn.setPosition(screenWidth / 2 - (playBtn.width / 2), timerImage.y - playBtn.height * 1.5f)
        stage.addActor(playBtn)

        // The three labels are each one eighth of the timer's height and stack upward from its
        // bottom edge: third at the bottom, first on top. Their starting text is replaced by
        // fillScores.
        thirdRecordLabel = Label("dsds", textStyle)
        thirdRecordLabel.apply {
            setAlignment(Align.center)
            setSize(timerImage.width, timerImage.height / 8)
            setPosition(timerImage.x, timerImage.y)
        }
        stage.addActor(thirdRecordLabel)

        secondRecordLabel = Label("sdsd", textStyle)
        secondRecordLabel.apply {
            setAlignment(Align.center)
            setSize(timerImage.width, timerImage.height / 8)
            setPosition(timerImage.x, thirdRecordLabel.y + thirdRecordLabel.height)
        }
        stage.addActor(secondRecordLabel)

        firstRecordLabel = Label("sdsd", textStyle)
        firstRecordLabel.apply {
            setAlignment(Align.center)
            setSize(timerImage.width, timerImage.height / 8)
            setPosition(timerImage.x, secondRecordLabel.y + secondRecordLabel.height)
        }
        stage.addActor(firstRecordLabel)

        playBtn.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                game.startLevel(1)

                // The base touchDown returns false, so this listener gets no touchUp or drag for
                // the same press.
                return super.touchDown(event, x, y, pointer, button)
            }
        })

        fillScores()
    }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        stage.act(delta)
        stage.draw()
    }

    // Stored results are in seconds and shown as "minutes : seconds"
    private fun fillScores() {
        val preferences: Preferences = Gdx.app.getPreferences(PREF_KEY)
        // Each record is shown as whole minutes, then the leftover seconds with no zero padding.
        // For example, 125 gives 125 / 60 = 2 and 125 - 120 = 5, shown as "2 : 5". Zero or
        // negative values show the "_ _ : _ _" placeholder.
        val number_1_result = preferences.getInteger(number_1_result_KEY, 0)
        val number_2_result = preferences.getInteger(number_2_result_KEY, 0)
        val number_3_result = preferences.getInteger(number_3_result_KEY, 0)

        firstRecordLabel.setText(
            if (number_1_result > 0) "${number_1_result / 60} : ${number_1_result - (number_1_result / 60) * 60}" else "_ _ : _ _")
        secondRecordLabel.setText(
            if (number_2_result > 0) "${number_2_result / 60} : ${number_2_result - (number_2_result / 60) * 60}" else "_ _ : _ _")
        thirdRecordLabel.setText(
            if (number_3_result > 0) "${number_3_result / 60} : ${number_3_result - (number_3_result / 60) * 60}" else "_ _ : _ _")
    }

    /**
     * Empty, so the layout stays at the size measured in the constructor.
     */
    override fun resize(width: Int, height: Int) {

    }

    override fun hide() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun dispose() {
        // Frees the textures loaded by assetManager, the font from generateFont and the stage with
        // its actors.
        assetManager.dispose()
        bitmapFont.dispose()
        stage.dispose()
    }

    private fun loadAssets() {
        assetManager.load(AssetDescriptors.bgTexture)
        assetManager.load(AssetDescriptors.playBtnTexture)
        assetManager.load(AssetDescriptors.timerTexture)

        // Blocks until all three textures are loaded, so the get calls in the constructor succeed.
        assetManager.finishLoading()
    }

    private fun generateFont() {
        val generator = FreeTypeFontGenerator(Gdx.files.internal("bitmapfont/Amatic-Bold.ttf"))
        val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
        // The font height is one twenty-second of the window width, truncated. At 1080 wide this
        // gives 49 pixels. The generator is disposed right after use, since the generated font
        // does not need it.
        parameter.size = (screenWidth / 22).toInt()
        parameter.color = Color.WHITE
        bitmapFont = generator.generateFont(parameter)
        generator.dispose()

        // Настройка стиля текста
        textStyle = Label.LabelStyle(bitmapFont, Color.WHITE)
    }
}

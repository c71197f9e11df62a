/*
 * Scene2d actor for a scratch-off layer. It copies a source texture into a pixmap scaled to the
 * actor's size, and drag events erase brush circles along the finger path to full transparency.
 * The pixmap is the working mask and the texture mirrors it for drawing. isAreaClear reads the
 * pixmap to test whether a region is fully scratched.
 */
package com.syrelia.zeusforce

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener

class Scratch(
    val srcScratchTexture: Texture,
    val brushSize: Int
) : Actor() {

    private lateinit var scratchTexture: Texture
    /**
     * Actor-sized mask in top-down pixel rows; erased pixels have alpha 0.
     */
    private lateinit var scratchPixMap: Pixmap
    /**
     * Set by strokes so draw re-uploads the pixmap to the texture before rendering.
     */
    private var scratchDirty = false
    private var currTouch: Vector2 = Vector2()
    private var lastTouch: Vector2? = null

    init {
        recreateScratch()
        // Touch y is flipped against the actor's height to match the pixmap's top-down rows
        this.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                lastTouch = Vector2(x, height - y)
                // Returning true claims the touch so this listener also receives the drag events
                // that follow.
                return true
            }
            override fun touchDragged(event: InputEvent?, x: Float, y: Float, pointer: Int) {
                currTouch = Vector2(x, height - y)
                if (lastTouch == null) lastTouch = currTouch
                drawLerp(lastTouch!!, currTouch)
                lastTouch = currTouch
                super.touchDragged(event, x, y, pointer)
            }
        })
    }

    private fun recreateScratch() {
        if (::scratchTexture.isInitialized) dispose()
        with(srcScratchTexture.textureData) {
            prepare()
            val texPixmap = this.consumePixmap()
            scratchPixMap = Pixmap(this@Scratch.width.toInt(), this@Scratch.height.toInt(), Pixmap.Format.RGBA8888).apply {
                drawPixmap(
                    texPixmap, 0, 0, texPixmap.width, texPixmap.height,
                    0, 0, this@Scratch.width.toInt(), this@Scratch.height.toInt()
                )
            }
            // The texture data reports whether the caller owns the consumed pixmap.
            if (disposePixmap()) texPixmap.dispose()
            scratchTexture = Texture(scratchPixMap)
            scratchPixMap.setColor(0f, 0f, 0f, 0f)
            // With blending off, fillCircle writes this transparent color straight into the pixels
            // instead of mixing with them, which is what erases.
            scratchPixMap.blending = Pixmap.Blending.None
        }
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)
        recreateScratch()

    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        val color = this.color
        batch?.setColor(color.r, color.g, color.b, color.a * parentAlpha)
        if (scratchDirty) {
            scratchTexture.draw(scratchPixMap, 0, 0)
            scratchDirty = false
        }
        batch?.draw(scratchTexture, x, y, width, height)
    }

    private fun drawLerp(from: Vector2, to: Vector2) {
        // Circles are stamped every brushSize/(8*distance) of the segment: brush 20 over 50 pixels
        // gives step 0.05, so 20 circles plus the end one. A zero-length segment makes the step
        // infinite, so only t=0 is stamped.
        val len = 8.0f * to.dst(from)
        val step = brushSize / len
        var t = 0.0f
        while (t < 1.0f) {
            val pos = from.cpy().lerp(to, t)
            scratchPixMap.fillCircle(pos.x.toInt(), pos.y.toInt(), brushSize)
            t += step
        }

        scratchPixMap.fillCircle(to.x.toInt(), to.y.toInt(), brushSize)
        scratchTexture.draw(scratchPixMap, 0, 0)
        scratchDirty = true

    }

    /**
     * The rectangle is in pixmap coordinates with both bounds inclusive (x 10, width 2 checks
     * columns 10 to 12); true only if every pixel has alpha 0.
     */
    fun isAreaClear(areaRect: Rectangle): Boolean {
        var clear = true
        val color = Color()
        for (x in areaRect.x.toInt()..(areaRect.x.toInt() + areaRect.width.toInt()))
        for (y in areaRect.y.toInt()..(areaRect.y.toInt() + areaRect.height.toInt())) {
            Color.rgba8888ToColor(color, scratchPixMap.getPixel(x, y))
            if (color.a > 0) clear = false
        }

        return clear
    }

    /**
     * Frees both the GPU texture and the pixmap; recreateScratch calls it before rebuilding.
     */
    fun dispose() {
        scratchTexture.dispose()
        scratchPixMap.dispose()
    }
}

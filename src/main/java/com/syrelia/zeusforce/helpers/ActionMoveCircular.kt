/*
 * Moves a scene2d actor along a circle as a pooled temporal action. actionCircle sets the centre,
 * radius, turns, direction, duration and interpolation, then TemporalAction calls update each
 * frame with the interpolated fraction of the run, which becomes an angle and a centre position.
 */
package com.syrelia.zeusforce.helpers

import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction
import com.badlogic.gdx.utils.Align

/**
 * Moves the actor's centre around a circle: [turns] full circles in one run, clockwise when
 * [clockwise] is true, starting at the angle 0 (right of the centre).
 */
class ActionMoveCircular : TemporalAction() {
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var turns = 1f
    private var clockwise = false

    override fun update(percent: Float) {
        // Example: turns 1, clockwise, percent 0.25 gives angle -π/2, so the actor's centre sits
        // at (centerX, centerY - radius), a quarter turn down from the start.
        val angle = percent * turns * MathUtils.PI2 * if (clockwise) -1f else 1f
        target.setPosition(
            centerX + radius * MathUtils.cos(angle), centerY + radius * MathUtils.sin(angle), Align.center
        )
    }

    companion object {
        fun actionCircle(
            x: Float, y: Float, radius: Float, turns: Float, clockwise: Boolean, duration: Float,
            interpolation: Interpolation?
        ): ActionMoveCircular {
            // Comes from the scene2d action pool, so every field is set again below rather than
            // kept from an earlier use.
            val action = Actions.action(ActionMoveCircular::class.java)
            action.centerX = x
            action.centerY = y
            action.radius = radius
            action.turns = turns
            action.clockwise = clockwise
            action.duration = duration
            action.interpolation = interpolation
            return action
        }
    }
}

/*
 * Advances a phase in [0, 1) by hz / SAMPLE_RATE per call and returns its sine.
 */
package nl.renvotix.micup.audio

import kotlin.math.sin

/** Sine LFO in [-1, 1]. */
class Lfo(private var hz: Float) {
    private var phase = 0f

    fun next(): Float {
        phase += hz / SAMPLE_RATE
        if (phase >= 1f) phase -= 1f
        return sin(phase * TWO_PI)
    }

    fun reset() {
        phase = 0f
    }
}

/*
 * Blends each input with the previous output using a = exp(-2π·cutoff / SAMPLE_RATE). A higher
 * cutoff gives a smaller a and less smoothing.
 */
package nl.renvotix.micup.audio

import kotlin.math.exp

/** One pole low pass. */
class OnePoleLP(cutoff: Float) {
    private var a = 0f
    private var z = 0f

    init {
        setCutoff(cutoff)
    }

    fun setCutoff(hz: Float) {
        a = exp(hz * -TWO_PI / SAMPLE_RATE)
    }

    fun process(x: Float): Float {
        z = (1f - a) * x + a * z
        return z
    }

    fun reset() {
        z = 0f
    }
}

/*
 * Multiplies each sample by a sine at frequency hz, tracking phase as a fraction of one cycle.
 */
package nl.renvotix.micup.audio

import kotlin.math.sin

/** Ringmodulatie: stoer metaal/robot. */
class RingMod(private val hz: Float) {
    private var phase = 0f
    fun process(x: Float): Float {
        phase += hz / SAMPLE_RATE
        if (phase >= 1f) phase -= 1f
        return x * sin(TWO_PI * phase)
    }
    fun reset() { phase = 0f }
}

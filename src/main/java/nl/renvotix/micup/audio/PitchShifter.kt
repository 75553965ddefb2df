package nl.renvotix.micup.audio

import kotlin.math.cos

/**
 * Granular pitch shifter: two delay heads half a window apart sweep through a
 * grain-sized delay line with crossfades.
 *
 * [ratio] above 1 raises pitch, below 1 lowers it. [windowMs] sets the grain
 * length.
 */
class PitchShifter(private val ratio: Float, windowMs: Float = 50f) {
    private val window = SAMPLE_RATE * windowMs / 1000f
    /**
     * The 8 extra samples leave room for a read at any phase up to a full window.
     */
    private val line = DelayLine((window + 8f).toInt())
    private var phase = 0f // 0 .. window, read head relative to write head

    fun process(x: Float): Float {
        line.push(x)
        val head1 = phase / window
        // The second head runs half a window from the first, so their Hann weights always sum to
        // 1.
        var head2 = head1 + 0.5f
        if (head2 >= 1f) head2 -= 1f
        val w1 = (1f - cos(head1 * TWO_PI)) * 0.5f // Hann: sums to 1 with a 180 degree opposite
        val w2 = (1f - cos(TWO_PI * head2)) * 0.5f
        val out = w1 * line.read(phase) + w2 * line.read(head2 * window)
        // With a ratio of 0.87, the delay grows by 0.13 samples per sample, which lowers the
        // pitch.
        phase += 1f - ratio
        while (phase >= window) phase -= window
        while (phase < 0f) phase += window
        return out
    }

    fun reset() {
        line.reset()
        phase = 0f
    }
}

package nl.renvotix.micup.audio

/**
 * Doubler — a short, gently swept delay mixed next to the dry voice, so it sounds
 * like two takes at once. An [Lfo] slowly moves the delay time so the copies drift
 * past each other. [step] is the eased depth in 0..1.
 */
class Doubler : FxModule("doubler") {
    /**
     * A 50 ms buffer fits the deepest read of about 19 + 2.8 ≈ 22 ms.
     */
    private val line = DelayLine((SAMPLE_RATE * 0.05f).toInt())
    private val lfo = Lfo(0.7f)
    private val base = SAMPLE_RATE * 0.019f          // ~19 ms base delay.
    private val depth = SAMPLE_RATE * 0.0028f        // how far the copy's delay drifts.

    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val s = step()                            // eases toward 1 when enabled, back to 0 when off.
            val dry = buf[i]
            line.push(dry)
            val wide = line.read(base + lfo.next() * depth)
            // The dry signal is lowered a little as the copy comes in.
            buf[i] = dry * (1f - 0.25f * s) + wide * s * 0.85f
        }
    }

    override fun reset() {
        super.reset()
        // Clearing the line keeps an old copy from sounding when the lane comes back.
        line.reset()
        lfo.reset()
    }
}

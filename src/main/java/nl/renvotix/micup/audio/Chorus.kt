/*
 * Pushes each dry sample into a 60 ms line and reads two Lfo-swept taps centred near 22 ms and
 * 30.8 ms. The taps are mixed at 0.45 under the dry signal at 0.6.
 */
package nl.renvotix.micup.audio

// Two delayed copies, each swept ~±4 ms by its own LFO.
class Chorus : Processor {
    private val line = DelayLine((SAMPLE_RATE * 0.06f).toInt())
    private val lfoA = Lfo(0.55f); private val lfoB = Lfo(0.83f)
    private val base = SAMPLE_RATE * 0.022f
    private val depth = SAMPLE_RATE * 0.004f
    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val dry = buf[i]
            line.push(dry)
            val m1 = line.read(base + lfoA.next() * depth)
            val m2 = line.read(base * 1.4f + lfoB.next() * depth)
            buf[i] = dry * 0.6f + (m1 + m2) * 0.45f
        }
    }
    override fun reset() { line.reset(); lfoA.reset(); lfoB.reset() }
}

/*
 * Runs each sample through a PitchShifter, then mixes the RingMod output at 1.15 with the shifted
 * sample at 0.35.
 */
package nl.renvotix.micup.audio

class Alien : Processor {
    private val shifter = PitchShifter(1.45f)
    private val ring = RingMod(28f)
    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val s = shifter.process(buf[i])
            buf[i] = ring.process(s) * 1.15f + s * 0.35f
        }
    }
    override fun reset() { shifter.reset(); ring.reset() }
}

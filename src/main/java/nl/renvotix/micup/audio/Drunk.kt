/*
 * Outputs only a delayed copy, its delay swept around 18 ms by an Lfo scaled to 11 ms, so the
 * pitch wobbles with no dry signal.
 */
package nl.renvotix.micup.audio

class Drunk : Processor {
    private val line = DelayLine((SAMPLE_RATE * 0.05f).toInt())
    private val lfo = Lfo(2.6f)
    private val base = SAMPLE_RATE * 0.018f
    private val depth = SAMPLE_RATE * 0.011f
    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            line.push(buf[i])
            buf[i] = line.read(base + lfo.next() * depth)
        }
    }
    override fun reset() { line.reset(); lfo.reset() }
}

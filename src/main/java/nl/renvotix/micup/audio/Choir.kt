/*
 * Layers each dry sample at 0.5 with two PitchShifter copies at 0.45 each, then mixes that sum at
 * 0.8 with its own reverb at 0.5.
 */
package nl.renvotix.micup.audio

class Choir : Processor {
    private val up = PitchShifter(1.5f)
    private val down = PitchShifter(0.67f)
    private val reverb = Reverb(0.88f, 0.3f)
    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val s = buf[i]
            val voices = s * 0.5f + up.process(s) * 0.45f + down.process(s) * 0.45f
            buf[i] = voices * 0.8f + reverb.process(voices) * 0.5f
        }
    }
    override fun reset() { up.reset(); down.reset(); reverb.reset() }
}

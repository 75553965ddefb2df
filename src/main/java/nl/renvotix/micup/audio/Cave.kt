/*
 * Low-passes each sample, then mixes it at 0.45 with its reverb at 1.25, so the wet tail
 * dominates.
 */
package nl.renvotix.micup.audio

class Cave : Processor {
    private val reverb = Reverb(0.93f, 0.25f)
    private val lp = OnePoleLP(5000f)
    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val s = lp.process(buf[i])
            val wet = reverb.process(s)
            buf[i] = s * 0.45f + wet * 1.25f
        }
    }
    override fun reset() { reverb.reset(); lp.reset() }
}

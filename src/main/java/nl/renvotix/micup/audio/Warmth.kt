package nl.renvotix.micup.audio

/** Warm: gentle low-shelf boost. */
class Warmth : FxModule("warmth") {
    private val lp = OnePoleLP(220f)
    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val k = step()
            val x = buf[i]
            val boosted = x + lp.process(x) * k * 1.8f
            // soft normalisation so adding lows doesn't push clipping
            buf[i] = boosted / (1f + 0.7f * k)
        }
    }
    override fun reset() { super.reset(); lp.reset() }
}

package nl.renvotix.micup.audio

/**
 * Adds clarity and air: the high band isolated by a one-pole high pass is
 * added back on top, and the sum is scaled down to keep the level matched.
 */
class Presence : FxModule("presence") {
    private val hp = OnePoleHP(2600f)
    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val mix = step()
            val x = buf[i]
            val hi = hp.process(x)
            // Mix 0 returns x unchanged. At full mix, the high band is added at 1.7x and the sum
            // is divided by 1.35.
            buf[i] = (x + 1.7f * hi * mix) / (1f + 0.35f * mix)
        }
    }

    override fun reset() { super.reset(); hp.reset() }
}

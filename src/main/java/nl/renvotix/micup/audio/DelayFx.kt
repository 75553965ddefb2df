package nl.renvotix.micup.audio

/**
 * DelayFx — a single feedback echo. A fixed 0.32 s delay line with a one-pole
 * damping filter in the feedback loop, so each repeat gets darker. Both the
 * feedback (0.15..0.5) and the echo level ramp with [step], the eased depth in 0..1.
 */
class DelayFx : FxModule("delay") {
    private val delaySamples = SAMPLE_RATE * 0.32f           // a fixed echo gap.
    /**
     * Eight spare samples keep the 0.32 s delay under DelayLine's read limit of size - 2.
     */
    private val line = DelayLine((delaySamples + 8f).toInt())
    private val damp = OnePoleLP(3800f)                      // darkens each repeat in the loop.

    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val s = step()                                   // eases toward 1 when on, toward 0 when off.
            val dry = buf[i]
            // Reading before the push means the current dry sample never comes back in the same
            // step.
            val delayed = line.read(delaySamples)
            // Runs from 0.15 at step 0 to 0.5 at step 1, so a repeat is at most halved before
            // damping.
            val feedback = 0.15f + 0.35f * s                 // how long the tail lingers.
            line.push(damp.process(delayed) * feedback + dry)
            // The echo is summed over the dry signal, scaled by the ramped depth.
            buf[i] = dry + delayed * s * 0.75f
        }
    }

    override fun reset() {
        super.reset()
        // Drops any echo tail still in the line.
        line.reset()
        damp.reset()
    }
}

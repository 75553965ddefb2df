/*
 * Reads the echo delayMs back, then writes the input plus the low-passed echo times feedback.
 * Output is dry times 1 - mix/2 plus echo times mix, so the defaults give 0.75 dry and 0.5 echo.
 */
package nl.renvotix.micup.audio

class Echo(delayMs: Float = 280f, private val feedback: Float = 0.45f, private val mix: Float = 0.5f) :
    Processor {
    private val delaySamples = SAMPLE_RATE * delayMs / 1000f
    private val line = DelayLine((delaySamples + 8f).toInt())
    private val damp = OnePoleLP(4500f)

    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val dry = buf[i]
            val delayed = line.read(delaySamples)
            line.push(dry + damp.process(delayed) * feedback)
            buf[i] = dry * (1f - mix * 0.5f) + delayed * mix
        }
    }

    override fun reset() {
        line.reset()
        damp.reset()
    }
}

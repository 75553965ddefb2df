package nl.renvotix.micup.audio

/** Constant pitch shift by [ratio] with optional output makeup gain. */
class Pitch(ratio: Float, private val makeup: Float = 1f) : Processor {
    private val shifter = PitchShifter(ratio)

    override fun process(buf: FloatArray, n: Int) {
        // Makeup scales the shifted output, and the default of 1 leaves the level unchanged.
        for (i in 0 until n) buf[i] = shifter.process(buf[i]) * makeup
    }

    override fun reset() = shifter.reset()
}

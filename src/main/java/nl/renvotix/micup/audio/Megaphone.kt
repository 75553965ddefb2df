package nl.renvotix.micup.audio

/** Bullhorn: narrow 600 Hz to 3 kHz window plus drive. */
class Megaphone : Processor {
    private val bp = BandPass(lowHz = 600f, highHz = 3000f, poles = 3)

    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            // The 3.2x gain pushes the narrow band hard into drive, and the 0.8 at the output
            // pulls the level back down.
            val x = bp.process(buf[i]) * 3.2f
            buf[i] = drive(x, 3.5f) * 0.8f
        }
    }

    override fun reset() {
        bp.reset()
    }
}

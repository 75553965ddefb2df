package nl.renvotix.micup.audio

/** "Robot": metalen rasp (ringmod) + hese stem-timbre. */
class Robot : Processor {
    private val ring = RingMod(72f)
    private val bp = BandPass(180f, 5000f)

    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            // Extra gain pushes the ring-modulated signal harder into drive.
            val s = ring.process(buf[i]) * 1.7f     // sterkere ringmod → hoorbaarder metaal
            // Filtering after drive also shapes what the drive adds.
            buf[i] = bp.process(drive(s, 1.6f))
        }
    }

    override fun reset() {
        ring.reset(); bp.reset()
    }
}

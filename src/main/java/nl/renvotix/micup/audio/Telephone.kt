/*
 * Filters each sample through a three-pole BandPass(320, 3200), multiplies it by 1.8, then applies
 * drive with 1.5.
 */
package nl.renvotix.micup.audio

/** Telefoon/radio: scherpe band-pass + lichte clipping. */
class Telephone : Processor {
    private val bp = BandPass(320f, 3200f, poles = 3)

    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) buf[i] = drive(bp.process(buf[i]) * 1.8f, 1.5f)
    }

    override fun reset() { bp.reset() }
}

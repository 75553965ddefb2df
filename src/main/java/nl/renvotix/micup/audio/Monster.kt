/*
 * For each sample, pitches down to 0.58 with 70 ms grains, boosts by 1.25 and drives, then
 * low-passes at 3200 Hz. The filtered signal is mixed with its own reverb.
 */
package nl.renvotix.micup.audio

/** Demon growl: down-shift, drive, dark cab filter, wet wash. */
class Monster : Processor {
    private val shifter = PitchShifter(ratio = 0.58f, windowMs = 70f)
    private val reverb = Reverb(roomSize = 0.7f, damp = 0.5f)
    private val lp = OnePoleLP(3200f)

    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val shifted = drive(shifter.process(buf[i]) * 1.25f, 2.2f)
            val dry = lp.process(shifted)
            val wet = reverb.process(dry)
            buf[i] = 0.85f * dry + 0.35f * wet
        }
    }

    override fun reset() {
        shifter.reset(); reverb.reset(); lp.reset()
    }
}

/*
 * Pitches each sample down to 0.87, writes it to a 50 ms line, reads an echo back at a delay swept
 * by a 5.2 Hz sine, and mixes that echo with its reverb.
 */
package nl.renvotix.micup.audio

/** Eerie double with a wobbling slap echo and a wash tail. */
class Ghost : Processor {
    private val shifter = PitchShifter(0.87f)
    private val line = DelayLine((SAMPLE_RATE * 0.05f).toInt())
    private val lfo = Lfo(5.2f)
    private val reverb = Reverb(roomSize = 0.9f, damp = 0.3f)

    private val base = SAMPLE_RATE * 0.014f // ~14 ms modulated pre-delay
    private val depth = SAMPLE_RATE * 0.008f

    override fun process(buf: FloatArray, n: Int) {
        for (i in 0 until n) {
            val w = shifter.process(buf[i])
            line.push(w)
            // The delay sweeps between 6 and 22 ms, which stays inside the 50 ms line.
            val modDelay = base + lfo.next() * depth
            val echo = line.read(modDelay)
            val wash = reverb.process(echo)
            buf[i] = 0.5f * echo + 1.1f * wash
        }
    }

    override fun reset() {
        shifter.reset(); line.reset(); lfo.reset(); reverb.reset()
    }
}

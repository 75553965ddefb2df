package nl.renvotix.micup.audio

/**
 * Reverb-FX-blok: zorgt voor zaalklank. Engine: de zware [Reverb]
 * (4 comb + 2 allpass). `step()` bedient de hoeveelheid staart.
 */
class ReverbFx : FxModule("reverb") {

    private val reverb = Reverb(roomSize = 0.89f, damp = 0.28f)  // zaal-reverb

    override fun process(buf: FloatArray, n: Int) {
        // While idle the reverb is not fed, so its buffers keep their contents until reset.
        if (idle()) return
        for (i in 0 until n) {
            val t = step()
            // The wet signal is added on top of dry, scaled by the step amount.
            buf[i] += reverb.process(buf[i]) * t * 1.2f   // nat signaal bovenop dry
        }
    }

    override fun reset() {
        super.reset()
        reverb.reset()
    }
}

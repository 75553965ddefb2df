/*
 * Crossfades each sample toward a tanh-shaped copy whose drive grows with step().
 */
package nl.renvotix.micup.audio

/** Zachte saturatie: waveshaping voor warmte/overdrive. */
class Saturation : FxModule("drive") {
    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val t = step()
            val x = buf[i]
            val drive = 1f + t * 7f
            // Dividing by tanh(drive) keeps an input of 1 at 1; t=0.5 gives a drive of 4.5.
            val wet = kotlin.math.tanh(x * drive) / kotlin.math.tanh(drive)
            buf[i] = x * (1f - t) + wet * t
        }
    }
}

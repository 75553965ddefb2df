package nl.renvotix.micup.audio

import kotlin.math.exp
import kotlin.math.ln

/**
 * Boost — applies up to [MAX_GAIN_DB] of gain, scaled by the lane's eased enable
 * [step] in 0..1, and soft-limits the result. Off, the signal passes untouched.
 */
class Boost : FxModule("boost") {
    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val s = step()
            // At step 1 the gain is exp(K) = 100x, or 40 dB; at step 0.5 it is 10x, or 20 dB.
            buf[i] = limit(buf[i] * exp(K * s))
        }
    }

    companion object {
        /** Gain at full step, in dB. */
        const val MAX_GAIN_DB = 40f
        // Natural-log factor so that exp(K * step) is the linear gain.
        private val K: Float = (MAX_GAIN_DB * ln(10f) / 20f)
    }
}

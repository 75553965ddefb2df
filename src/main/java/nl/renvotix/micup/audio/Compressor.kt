package nl.renvotix.micup.audio

import kotlin.math.abs

/**
 * Compressor — an envelope follower (fast attack, slow release) drives a gain
 * computer. Below the threshold the signal passes at unity; above it, the overshoot
 * is divided by the ratio. Threshold, ratio and makeup gain all ramp in with
 * [step], so turning it on has no jump.
 */
class Compressor : FxModule("comp") {
    // The detector's smoothed absolute level, kept across blocks so the gain stays smooth.
    private var env = 0f

    private val attack = glide(0.005f)   // seconds to chase a rising level
    private val release = glide(0.10f)   // seconds to let go again

    override fun process(buf: FloatArray, n: Int) {
        if (idle()) return
        for (i in 0 until n) {
            val s = step()                       // eases toward 1 when enabled, back to 0 when off.

            // Feed-forward: the gain is computed from the detected level, no lookahead.
            val level = abs(buf[i])
            // Uses the attack coefficient while the level rises and the release coefficient while
            // it falls, so peaks are caught quickly and let go slowly.
            env += (level - env) * (if (level > env) attack else release)

            // Falls from 0.5 at step 0 to 0.08 at step 1.
            val threshold = THRESHOLD - THRESHOLD_DROP * s
            // Goes from 1, meaning no compression, to 8 at full step.
            val ratio = 1f + (RATIO - 1f) * s
            // The envelope floor keeps the division below away from zero.
            val gain = if (env > threshold && env > 1e-6f) {
                // For example, env 0.48, threshold 0.08 and ratio 8 give (0.08 + 0.4 / 8) / 0.48 ≈
                // 0.27.
                val over = env - threshold                       // how far above the threshold
                (threshold + over / ratio) / env                 // squashes the overshoot
            } else {
                1f                                               // unity below the threshold
            }
            buf[i] = buf[i] * gain * (1f + (MAKEUP - 1f) * s)     // makeup gain, ramped in with the lane
        }
    }

    override fun reset() {
        super.reset()
        // Clearing the envelope stops a stale level from ducking the first samples after a reset.
        env = 0f
    }

    private companion object {
        const val THRESHOLD = 0.5f        // envelope level above which we start holding down
        const val THRESHOLD_DROP = 0.42f  // how far the threshold falls as 'comp' ramps in
        const val RATIO = 8f              // overshoot divided by this once fully compressing
        const val MAKEUP = 2f             // gain at full step, ramped in with the lane
    }
}

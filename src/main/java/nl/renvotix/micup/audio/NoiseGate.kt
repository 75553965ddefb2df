package nl.renvotix.micup.audio

import kotlin.math.abs

/**
 * Silences the mic when the talker is quiet, which is most of room and fan
 * noise. Disengaged, it passes the signal untouched.
 *
 * [amount] sets the threshold and how much of the gating is applied: off near
 * the floor, closing tighter as it rises so at the top it audibly cuts
 * breathing. A one-pole envelope follower tracks the level (fast up, slow
 * down). The gate's own open and close is a fade too, but it is driven by the
 * level crossing a threshold rather than by the slider, so nothing clicks.
 *
 * Disengaging does not snap the gate shut under the user: [gain] eases back
 * open while the [smooth]-based mix returns to unity, so the voice keeps
 * flowing and only the gating stops.
 */
class NoiseGate : FxModule("gate") {
    private var env = 0f
    private var gain = 1f // 1 = open, 0 = shut

    private val attack = glide(0.003f)
    private val release = glide(0.12f)

    override fun process(buf: FloatArray, n: Int) {
        // While idle, env and gain are frozen and the buffer passes through unchanged.
        if (idle()) return
        for (i in 0 until n) {
            val mix = step()

            val a = abs(buf[i])
            // The envelope rises in about 2 ms and falls in about 50 ms.
            env += (a - env) * (if (a > env) ENV_UP else ENV_DOWN)

            // Threshold rises from the floor by up to 0.05 at full amount.
            val thresh = THRESH_FLOOR + 0.05f * mix
            // Hysteresis: hold it open until the level drops clearly under.
            val open = if (gain > 0.5f) env > thresh * 0.7f else env > thresh
            val target = if (open) 1f else 0f
            // The gate opens in about 3 ms and closes over about 120 ms.
            gain += (target - gain) * (if (target > gain) attack else release)

            // Attenuate, but relax toward unity as the module fades out.
            val g = gain * mix + (1f - mix)
            buf[i] *= g
        }
    }

    override fun reset() {
        super.reset()
        env = 0f
        // Starts open, so the first words are not faded in.
        gain = 1f
    }

    companion object {
        private const val THRESH_FLOOR = 0.002f
        private val ENV_UP = glide(0.002f)
        private val ENV_DOWN = glide(0.05f)
    }
}

package nl.renvotix.micup.audio

import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * Voice effects chained in a fixed order after Boost. [set] maps a slider
 * (0 to 100) to a module amount.
 */
object FxRack : Processor {
    private val boost = Boost()
    private val gate = NoiseGate()
    private val comp = Compressor()
    private val warmth = Warmth()
    private val presence = Presence()
    private val drive = Saturation()
    private val doubler = Doubler()
    private val delay = DelayFx()
    private val reverb = ReverbFx()

    private val chain: List<FxModule> =
        listOf(gate, comp, warmth, presence, drive, doubler, delay, reverb)
    /**
     * Boost is included for set, get, clear and reset, but it is kept out of chain because it runs
     * through processInput.
     */
    private val allModules: List<FxModule> = listOf(boost) + chain
    private val byId = allModules.associateBy { it.id }

    /** Smoothed makeup trim compensating the gain the chain adds, ramped so toggling effects does not click. */
    private var trim = 1f
    private val trimGlide = glide(0.05f)

    /** Everything a voice slider can drive, in panel order. */
    val specs: List<FxSpec> = listOf(
        FxSpec("boost", "Boost", "Amplifies a quiet mic, up to +40 dB"),
        FxSpec("gate", "Noise gate", "Silences room noise between words"),
        FxSpec("comp", "Compressor", "Evens out loud and quiet words"),
        FxSpec("warmth", "Warmth", "Adds low end body to the voice"),
        FxSpec("presence", "Presence", "Lifts clarity and air on top"),
        FxSpec("drive", "Saturation", "Valve style warmth and grit"),
        FxSpec("doubler", "Doubler", "A second detuned take underneath"),
        FxSpec("delay", "Delay", "Repeats that fade away"),
        FxSpec("reverb", "Reverb", "Puts the voice in a room"),
    )

    fun set(id: String, value: Int) {
        // Unknown ids are ignored. A value of 150 gives 1.0, and 37 gives 0.37.
        byId[id]?.amount = value.coerceIn(0, 100) / 100f
    }

    /**
     * Unknown ids read as 0. An amount of 0.37 reads back as 37.
     */
    fun get(id: String): Int = (byId[id]?.amount?.times(100f))?.roundToInt() ?: 0

    fun activeCount(): Int = allModules.count { it.amount > 0f }

    /** Turns every voice effect off. */
    fun clear() {
        for (m in allModules) m.amount = 0f
        // Resets after zeroing so every smoother and the trim jump to the off state instead of
        // fading out.
        reset()
    }

    /** The [Boost] stage, run on the input separately from the chain. */
    fun processInput(buf: FloatArray, n: Int) = boost.process(buf, n)

    /**
     * Inverse of the approximate gain each engaged stage adds, used as makeup
     * trim that keeps the level roughly steady.
     */
    private fun targetTrim(): Float = 1f /
        ((1f + 0.8f * comp.amount) *
            (1f + 0.35f * warmth.amount) *
            (1f + 0.4f * presence.amount) *
            (1f + 0.3f * doubler.amount) *
            (1f + 0.3f * delay.amount) *
            (1f + 0.35f * reverb.amount))

    override fun process(buf: FloatArray, n: Int) {
        // Stages run in list order, and each one sees the previous stage's output.
        for (m in chain) m.process(buf, n)
        // With comp and reverb fully on, the target is 1 / (1.8 × 1.35), about 0.41.
        val target = targetTrim()
        // Skips the per-sample loop only when no trim is needed and no ramp is still under way.
        if (target == 1f && trim == 1f) return
        for (i in 0 until n) {
            trim += (target - trim) * trimGlide
            buf[i] *= trim
        }
    }

    override fun reset() {
        for (m in allModules) m.reset()
        // Jumps straight to the target so processing after a reset does not start with a ramp.
        trim = targetTrim()
    }
}

/** Per-sample one-pole smoothing coefficient with a time constant of [seconds]. */
internal fun glide(seconds: Float): Float =
    1f - exp(-1f / (seconds * SAMPLE_RATE))

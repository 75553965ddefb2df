package nl.renvotix.micup.audio

/**
 * A [Processor] with one macro control, amount 0 (bypassed) to 1 (fully
 * engaged).
 *
 * The UI slider writes [amount]; the audio thread follows it through [step]
 * with a one-pole smoother, so moving the slider glides the effect in rather
 * than clicking. Subclasses can skip work via [idle], so an idle effect costs
 * nothing per sample.
 */
abstract class FxModule(val id: String) : Processor {
    /**
     * Written by the UI thread and read by the audio thread, so writes must be visible across
     * threads.
     */
    @Volatile
    var amount: Float = 0f

    protected var smooth = 0f

    /** Current smoothed amount, advanced once per sample. */
    protected fun step(): Float {
        // Each call closes a fixed fraction of the gap to amount, about 63% of it after 0.02 s of
        // samples.
        smooth += (amount - smooth) * SMOOTH
        return smooth
    }

    /** True when the effect is both off and fully faded out, so processing can be skipped. */
    protected fun idle(): Boolean = amount <= EPS && smooth <= EPS

    override fun reset() {
        // Snaps straight to amount so a reset starts at the target with no glide.
        smooth = amount
    }

    companion object {
        private const val EPS = 0.0005f
        private val SMOOTH = glide(0.02f)
    }
}

package nl.renvotix.micup.audio

/** One pole high pass, the complement of [OnePoleLP] at the same cutoff. */
class OnePoleHP(cutoff: Float) {
    private val lp = OnePoleLP(cutoff)
    /**
     * The high and low outputs always sum back to the input exactly.
     */
    fun process(x: Float): Float = x - lp.process(x)
    fun reset() = lp.reset()
}

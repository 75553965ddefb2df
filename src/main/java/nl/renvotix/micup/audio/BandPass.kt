package nl.renvotix.micup.audio

// Cascade of one-pole high-pass stages followed by one-pole low-pass stages.
class BandPass(lowHz: Float, highHz: Float, poles: Int = 2) {
    /**
     * Each extra pole adds one high-pass and one low-pass stage, steepening both edges.
     */
    private val hps = Array(poles) { OnePoleHP(lowHz) }
    private val lps = Array(poles) { OnePoleLP(highHz) }
    fun process(input: Float): Float {
        var s = input
        for (h in hps) s = h.process(s)
        for (l in lps) s = l.process(s)
        return s
    }
    fun reset() { hps.forEach { it.reset() }; lps.forEach { it.reset() } }
}

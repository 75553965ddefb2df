/*
 * Produces a reverb tail one sample at a time: four parallel damped comb delays are summed, then
 * passed through two allpass delays in series. Each delay line is a circular buffer whose length
 * is fixed at construction. Every call to process advances every buffer index once, so samples
 * must arrive one at a time and in order.
 */
package nl.renvotix.micup.audio

/**
 * Zwaardere zaalreverb: 4 comb + 2 allpass (Schroeder). De lengtes zijn
 * afgestemd op 44100 en worden naar de daadwerkelijke samplerate geschaald.
 */
class Reverb(roomSize: Float = 0.82f, damp: Float = 0.35f) {

    private val combTunings: IntArray
    private val allpassTunings: IntArray
    private val combBufs: Array<FloatArray>
    private val combIdx: IntArray
    private val combStore: FloatArray
    private val apBufs: Array<FloatArray>
    private val apIdx: IntArray
    private val feedback: Float
    private val damping: Float

    init {
        val combBase = intArrayOf(1116, 1188, 1277, 1356)
        // Multiplying before dividing keeps precision; at a SAMPLE_RATE of 48000, 1116 becomes
        // 1214 after integer truncation.
        combTunings = IntArray(4) { combBase[it] * SAMPLE_RATE / 44100 }
        val apBase = intArrayOf(556, 441)
        allpassTunings = IntArray(2) { apBase[it] * SAMPLE_RATE / 44100 }

        combBufs = Array(combTunings.size) { FloatArray(combTunings[it]) }
        combIdx = IntArray(combTunings.size)
        combStore = FloatArray(combTunings.size)
        apBufs = Array(allpassTunings.size) { FloatArray(allpassTunings[it]) }
        apIdx = IntArray(allpassTunings.size)
        // A feedback below 1 makes every comb loop decay.
        feedback = roomSize.coerceIn(0f, 0.98f)
        damping = damp.coerceIn(0f, 0.95f)
    }

    fun process(x: Float): Float {
        val input = x * 0.22f
        var out = 0f
        for (i in combBufs.indices) {
            val buf = combBufs[i]
            val idx = combIdx[i]
            val y = buf[idx]
            // One-pole low-pass in the feedback path: a larger damping removes more highs on each
            // pass.
            combStore[i] = y * (1f - damping) + combStore[i] * damping
            buf[idx] = input + combStore[i] * feedback
            combIdx[i] = if (idx + 1 >= buf.size) 0 else idx + 1
            out += y
        }
        var o = out
        for (i in apBufs.indices) {
            val buf = apBufs[i]
            val idx = apIdx[i]
            val bufOut = buf[idx]
            val nv = -o + bufOut
            // Allpass with gain 0.5: the output is the delayed value minus the input.
            buf[idx] = o + bufOut * 0.5f
            apIdx[i] = if (idx + 1 >= buf.size) 0 else idx + 1
            o = nv
        }
        return o
    }

    fun reset() {
        combBufs.forEach { it.fill(0f) }
        apBufs.forEach { it.fill(0f) }
        combIdx.fill(0)
        apIdx.fill(0)
        combStore.fill(0f)
    }
}

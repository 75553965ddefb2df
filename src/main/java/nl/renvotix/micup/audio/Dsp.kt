package nl.renvotix.micup.audio

import kotlin.math.abs
import kotlin.math.sqrt
import kotlin.math.tanh

// Live audio parameters, set from AudioConfig.configure(). Effects read these
// through the getters so their sizes and coefficients follow the rate in use.
var SAMPLE_RATE = 44100
    private set
var BLOCK_FRAMES = 256
    private set

// Called once, with the configured engine rate and block size.
fun setAudioFormat(rate: Int, blockFrames: Int) {
    // Effects size their buffers from SAMPLE_RATE when they are built, so instances created before
    // this call keep the old rate.
    SAMPLE_RATE = rate
    BLOCK_FRAMES = blockFrames
}

internal const val TWO_PI = 6.2831855f

// Soft, stateless limiter. Identity inside ±0.75, smooth tanh knee above and below.
fun limit(x: Float): Float {
    val k = 0.75f
    return when {
        // Output never passes ±1, because 0.75 plus at most 0.25 from tanh is 1.
        x > k -> k + 0.25f * tanh((x - k) * 4f)
        x < -k -> -k - 0.25f * tanh((-x - k) * 4f)
        else -> x
    }
}

/**
 * Dividing by tanh(amount) maps an input of 1 back to 1; an amount of 0 gives 0/0, which is NaN.
 */
fun drive(x: Float, amount: Float): Float = tanh(x * amount) / tanh(amount)

/** RMS of a block. */
fun rms(buf: FloatArray, n: Int): Float {
    if (n <= 0) return 0f
    var acc = 0.0
    // Summed as a double to limit rounding over long blocks.
    for (i in 0 until n) acc += buf[i] * buf[i]
    return sqrt(acc / n).toFloat()
}

/** Block peak level. */
fun peak(buf: FloatArray, n: Int): Float {
    // An empty block, n ≤ 0, yields 0.
    var acc = 0f
    for (i in 0 until n) {
        val v = abs(buf[i])
        if (v > acc) acc = v
    }
    return acc
}

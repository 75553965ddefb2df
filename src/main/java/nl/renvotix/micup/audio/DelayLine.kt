/*
 * Circular buffer: push writes at idx and then advances it with wraparound. read interpolates
 * linearly at a fractional distance behind idx, clamped to 1..size-2, so delay 1 returns the
 * newest sample.
 */
package nl.renvotix.micup.audio

/** Integer + linear-interpolated fractional delay line. */
class DelayLine(maxSamples: Int) {
    private val buf = FloatArray(maxSamples.coerceAtLeast(4))
    private var idx = 0

    val size: Int get() = buf.size

    fun push(x: Float) {
        buf[idx] = x
        idx++
        if (idx >= buf.size) idx = 0
    }

    /** Read a sample [delaySamples] samples behind the most recently pushed one. */
    fun read(delaySamples: Float): Float {
        val n = buf.size
        val d = delaySamples.coerceIn(1f, (n - 2).toFloat())
        // Example: size 10, idx 3, d 2.5 gives pos 0.5, so the result averages buf[0] and buf[1].
        var pos = idx - d
        while (pos < 0f) pos += n
        while (pos >= n) pos -= n
        var i0 = pos.toInt()
        if (i0 >= n) i0 = n - 1
        if (i0 < 0) i0 = 0
        val frac = (pos - i0).coerceIn(0f, 1f)
        val i1 = if (i0 + 1 < n) i0 + 1 else 0
        return buf[i0] * (1f - frac) + buf[i1] * frac
    }

    fun reset() { buf.fill(0f); idx = 0 }
}

package nl.renvotix.micup.audio

/**
 * One stage of audio processing, working in place on a sample buffer.
 */
interface Processor {
    /**
     * Works on the first n samples of buf in place, and n may be less than buf.size.
     */
    fun process(buf: FloatArray, n: Int)

    fun reset() {}
}

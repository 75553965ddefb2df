package nl.renvotix.micup.audio

/**
 * Leaves the buffer unchanged, giving the unprocessed voice.
 */
class Clean : Processor { override fun process(buf: FloatArray, n: Int) { /* pass-through */ } }

package nl.renvotix.micup.audio

import java.nio.ShortBuffer

/**
 * Plays the loaded backing track through the monitor and, optionally, into the
 * take. [render] runs on the audio thread, so it must not touch the disk,
 * allocate, or lock.
 */
object TrackPlayer {

    @Volatile private var pcm: ShortBuffer? = null
    @Volatile private var frames = 0

    @Volatile var title: String? = null
        private set

    @Volatile var isPlaying = false
        private set

    /** Frame index. Only ever advanced on the audio thread. */
    @Volatile private var pos = 0

    /** Seek requested from outside, applied on the audio thread. */
    @Volatile private var pendingSeek = -1

    /** 0f..1f, applied to both the monitor and the recording. */
    @Volatile var volume = 0.8f

    /** Delay in ms of the track in the recording so end-to-end latency lines up. */
    @Volatile var syncOffsetMs = 120

    @Volatile var mixIntoRecording = true

    val hasTrack: Boolean get() = pcm != null && frames > 0
    val durationMs: Long get() = frames * 1000L / SAMPLE_RATE
    /**
     * The position is reported clamped to 0..frames.
     */
    val positionMs: Long get() = pos.coerceIn(0, frames) * 1000L / SAMPLE_RATE
    val atEnd: Boolean get() = frames > 0 && pos >= frames

    fun load(buffer: ShortBuffer, frameCount: Int, name: String) {
        isPlaying = false
        pcm = buffer
        frames = frameCount
        title = name
        pos = 0
        pendingSeek = -1
    }

    fun unload() {
        isPlaying = false
        pcm = null
        frames = 0
        title = null
        pos = 0
        pendingSeek = -1
    }

    fun play() {
        if (!hasTrack) return
        // Playing from the end restarts at frame 0 unless a seek is pending. render applies the
        // seek on its next call.
        if (pos >= frames && pendingSeek < 0) pendingSeek = 0
        isPlaying = true
    }

    fun pause() {
        isPlaying = false
    }

    fun toggle() = if (isPlaying) pause() else play()

    fun seekToMs(ms: Long) {
        if (!hasTrack) return
        // For example, 1,500 ms becomes 1.5 × SAMPLE_RATE frames. A value equal to frames means
        // the end of the track.
        pendingSeek = (ms * SAMPLE_RATE / 1000L).toInt().coerceIn(0, frames)
    }

    /**
     * Fill the two render buffers for an active take. Advances [pos].
     * [monitor] goes to the headphones, [record] into the take.
     */
    fun render(monitor: FloatArray, record: FloatArray, n: Int) {
        // Both buffers start silent, so a missing track, a pause or the track's end all leave
        // silence.
        java.util.Arrays.fill(monitor, 0, n, 0f)
        java.util.Arrays.fill(record, 0, n, 0f)
        val buf = pcm ?: return
        // A pending seek is applied even while paused, so positionMs follows it.
        val seek = pendingSeek
        if (seek >= 0) {
            pos = seek
            pendingSeek = -1
        }
        if (!isPlaying) return

        // The shared fields are read once per block, so a change from another thread cannot take
        // effect partway through the block.
        val gain = volume
        val total = frames
        // For example, 120 ms is 0.12 × SAMPLE_RATE frames.
        val syncFrames = syncOffsetMs * SAMPLE_RATE / 1000
        val pair = mixIntoRecording
        var p = pos
        for (i in 0 until n) {
            if (p >= total) {
                // Playback stops at the end, and the rest of the block stays silent.
                isPlaying = false
                break
            }
            // Dividing by 32768 maps -32768 to -1.0.
            val sample = buf[p] / 32768f * gain
            monitor[i] = sample
            if (pair) {
                // track sample that was "present" syncFrames ago lines up with now
                val src = p - syncFrames
                // The recording lags the monitor by syncFrames. The first syncFrames frames of the
                // take get no track, and the last syncFrames frames of the track never reach the
                // recording.
                if (src in 0 until total) {
                    record[i] = buf[src] / 32768f * gain
                }
            }
            p++
        }
        pos = p
    }
}

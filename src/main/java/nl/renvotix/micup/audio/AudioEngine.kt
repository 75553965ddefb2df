package nl.renvotix.micup.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Process
import android.util.Log
import java.io.File

/**
 * Real-time duplex audio engine.
 *
 * Opens one [AudioRecord] (microphone) and one [AudioTrack] (speaker) at [SAMPLE_RATE], then
 * services both from a single loop on a `THREAD_PRIORITY_URGENT_AUDIO` thread. Each microphone
 * block is conditioned by [FxRack] and shaped by the active [Processor] (clean or vocoder).
 *
 * The optional backing-[TrackPlayer] renders one buffer for the speaker monitor mix and one for
 * the recording mix per block, so playback level can differ from what an open recording captures.
 */
class AudioEngine {

    interface Listener {
        /** Peak level of the processed voice, 0..1, throttled to ~25 Hz. */
        fun onLevel(level: Float)
        fun onError(message: String)
        /** Round-trip latency estimate derived from the buffer sizes, in milliseconds. */
        fun onLatencyEstimate(ms: Int)
        /** Milliseconds of program audio written to the active session file. */
        fun onRecordProgress(elapsedMs: Long)
        fun onRecordingFinished(file: File)
    }

    @Volatile var listener: Listener? = null

    @Volatile private var running = false
    @Volatile private var processor: Processor = Clean()
    @Volatile private var pendingProcessor: Processor? = null
    @Volatile private var pendingRecordFile: File? = null
    @Volatile private var stopRecordRequested = false
    @Volatile private var recordingActive = false

    /** Gain applied to the voice in the speaker monitor mix. */
    @Volatile var monitorGain: Float = 0.85f

    /** Round-trip latency estimate in milliseconds, updated when the engine starts. */
    @Volatile var roundTripEstimateMs: Int = 120
        private set

    private var thread: Thread? = null

    val isRunning: Boolean get() = running
    val isRecording: Boolean get() = recordingActive

    /** Swap the active voice processor. Safe to call while running; the new one fades in over a block. */
    fun setProcessor(p: Processor) {
        // When stopped there is no output to click, so the processor is swapped directly without a
        // fade.
        if (running) {
            pendingProcessor = p
        } else {
            p.reset()
            processor = p
        }
    }

    fun startRecording(file: File) {
        pendingRecordFile = file
    }

    fun stopRecording() {
        stopRecordRequested = true
    }

    fun start() {
        if (running) return
        // A loop told to stop but not yet finished would clear running under the new one.
        thread?.join(1500)
        running = true
        thread = Thread({ loop() }, "MicupAudio").also {
            it.priority = Thread.MAX_PRIORITY
            it.start()
        }
    }

    fun stop() {
        running = false
        // Waits at most 1.5 s for the loop to finish its current block and release the devices.
        thread?.join(1500)
        thread = null
    }

    private fun loop() {
        // Real-time priority for the capture/render loop.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)

        val recMinBytes = AudioRecord.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        if (recMinBytes <= 0) {
            running = false
            listener?.onError("This device cannot record at 44.1 kHz")
            return
        }
        // At least two blocks of bytes, so one block read never has to wait on a buffer that holds
        // only that block.
        val inBytes = maxOf(recMinBytes, BLOCK_FRAMES * BYTES_PER_FRAME * 2)

        val record = buildRecord(inBytes, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        if (record == null) {
            running = false
            listener?.onError("Could not open the microphone")
            return
        }

        val outBytes = maxOf(
            AudioTrack.getMinBufferSize(
                SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
            BLOCK_FRAMES * BYTES_PER_FRAME * 2)
        val track = runCatching { buildTrack(outBytes, AudioFormat.ENCODING_PCM_16BIT) }.getOrNull()
        if (track == null || track.state != AudioTrack.STATE_INITIALIZED) {
            // The microphone is already open and must be released when the speaker fails.
            runCatching { record.release() }
            runCatching { track?.release() }
            running = false
            listener?.onError("Could not open the speaker")
            return
        }
        // Half of both buffers, in frames, plus a fixed allowance for the rest of the path.
        roundTripEstimateMs = (inBytes + outBytes) / BYTES_PER_FRAME / 2 * 1000 / SAMPLE_RATE + 40
        listener?.onLatencyEstimate(roundTripEstimateMs)

        var wavWriter: WavWriter? = null
        try {
            FxRack.reset()
            record.startRecording()
            track.play()

            val inPcm = ShortArray(BLOCK_FRAMES)
            val voiceBuf = FloatArray(BLOCK_FRAMES)
            val playbackBuf = FloatArray(BLOCK_FRAMES)
            val recordBackingBuf = FloatArray(BLOCK_FRAMES)
            var crossfade = 0
            var levelCount = 0
            val levelWindow = SAMPLE_RATE / 25 // ~40 ms
            var recordedFrames = 0L
            var lastRecordProgressMs = 0L

            while (running) {
                val block = record.read(inPcm, 0, BLOCK_FRAMES)
                // Any negative code ends the loop; zero is retried on the next pass.
                if (block <= 0) {
                    if (block < 0) {
                        listener?.onError("Microphone read failed")
                        break
                    }
                    continue
                }

                // Hot-swap the voice processor; the new one fades in over one block.
                val pending = pendingProcessor
                if (pending != null) {
                    pendingProcessor = null
                    pending.reset()
                    processor = pending
                    crossfade = BLOCK_FRAMES
                }

                // Dividing by 32768 maps -32768 to exactly -1.0.
                for (i in 0 until block) voiceBuf[i] = inPcm[i] / 32768f
                FxRack.processInput(voiceBuf, block)
                processor.process(voiceBuf, block)
                FxRack.process(voiceBuf, block)
                // Fade in from silence to mask any hot-switch discontinuity.
                if (crossfade > 0) {
                    for (i in 0 until block) {
                        if (crossfade <= 0) break
                        // Gain rises from 0 toward 1. With BLOCK_FRAMES of 4 the gains are 0,
                        // 0.25, 0.5, 0.75. A short read leaves crossfade above zero, so the ramp
                        // carries on into the next block.
                        voiceBuf[i] *= 1f - crossfade.toFloat() / BLOCK_FRAMES
                        crossfade--
                    }
                }
                // One backing-track read: separate buffers for the monitor mix and the recording mix.
                TrackPlayer.render(playbackBuf, recordBackingBuf, block)
                // The writer is opened on this thread, so only the loop ever touches it. The block
                // rendered just above is the first one written.
                pendingRecordFile?.let { file ->
                    pendingRecordFile = null
                    try {
                        file.parentFile?.mkdirs()
                        // A recording still open is finished and reported before the next starts.
                        wavWriter?.let { listener?.onRecordingFinished(it.close()) }
                        wavWriter = WavWriter(file)
                        recordingActive = true
                        recordedFrames = 0L
                        lastRecordProgressMs = 0L
                    } catch (e: Exception) {
                        Log.e(TAG, "could not start recording", e)
                        recordingActive = false
                        listener?.onError("Could not start recording")
                        wavWriter = null
                    }
                }
                wavWriter?.let { writer ->
                    for (i in 0 until block) {
                        // inPcm is reused as scratch because the microphone samples are already in
                        // voiceBuf. The recording takes the voice at unity, not monitorGain.
                        inPcm[i] = toPcm(limit(voiceBuf[i] + recordBackingBuf[i]))
                    }
                    writer.write(inPcm, block)
                    recordedFrames += block
                    val elapsed = recordedFrames * 1_000L / SAMPLE_RATE
                    // Progress is measured in recorded audio, not wall time, and reported at most
                    // once per 100 ms of it.
                    if (elapsed - lastRecordProgressMs >= 100L) {
                        lastRecordProgressMs = elapsed
                        listener?.onRecordProgress(elapsed)
                    }
                }
                // Stop is handled after the write, so the block in progress when stop was
                // requested is still in the file. With no writer open it only clears the flags.
                if (stopRecordRequested) {
                    stopRecordRequested = false
                    recordingActive = false
                    val writer = wavWriter
                    wavWriter = null
                    if (writer != null) {
                        val finished = writer.close()
                        listener?.onRecordingFinished(finished)
                    }
                }

                // Monitor mix = voice x monitorGain + backing track.
                val gain = monitorGain
                for (i in 0 until block) {
                    inPcm[i] = toPcm(limit(voiceBuf[i] * gain + playbackBuf[i]))
                }
                track.write(inPcm, 0, block)

                // Throttled level for the UI meter.
                levelCount += block
                if (levelCount >= levelWindow) {
                    levelCount = 0
                    // The peak covers only the latest block, sampled once per window.
                    val lvl = peak(voiceBuf, block).coerceIn(0f, 1f)
                    listener?.onLevel(lvl)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "audio loop crashed", e)
            listener?.onError(e.message ?: "Audio engine stopped unexpectedly")
        } finally {
            // An open recording is still closed and reported when the loop ends through stop() or
            // an exception.
            recordingActive = false
            TrackPlayer.pause()
            wavWriter?.let { writer ->
                runCatching {
                    val finished = writer.close()
                    listener?.onRecordingFinished(finished)
                }
            }
            // Each step is wrapped separately so one failure does not skip the remaining releases.
            runCatching { record.stop() }
            runCatching { record.release() }
            runCatching { track.pause() }
            runCatching { track.flush() }
            runCatching { track.stop() }
            runCatching { track.release() }
            listener?.onLevel(0f)
            // Cleared here as well so start() works again after the loop exits on its own.
            running = false
        }
    }

    private fun buildRecord(inBytes: Int, chanIn: Int, enc: Int): AudioRecord? {
        // Try the audio sources in order and keep the first one that initializes.
        for (src in intArrayOf(
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.UNPROCESSED)) {
            // A constructor that throws counts the same as one that fails to initialize. Either
            // way the next source is tried.
            val r = runCatching {
                AudioRecord(src, SAMPLE_RATE, chanIn, enc, inBytes)
            }.getOrNull()
            if (r != null && r.state == AudioRecord.STATE_INITIALIZED) {
                Log.i(TAG, "microphone opened on audio source $src")
                return r
            }
            runCatching { r?.release() }
        }
        return null
    }

    private fun buildTrack(outBytes: Int, enc: Int): AudioTrack {
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        val format = AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setEncoding(enc)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .build()
        val builder = AudioTrack.Builder()
            .setAudioAttributes(attrs)
            .setAudioFormat(format)
            .setBufferSizeInBytes(outBytes)
            .setTransferMode(AudioTrack.MODE_STREAM)
        builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
        return builder.build()
    }

    /**
     * Scaling by 32767 maps 1.0 to 32767 and -1.0 to -32767. Values beyond ±1 are clamped: 1.5
     * gives 49150, stored as 32767.
     */
    private fun toPcm(v: Float): Short {
        val s = (v * 32767f).toInt()
        return when {
            s > 32767 -> 32767
            s < -32768 -> -32768
            else -> s
        }.toShort()
    }

    companion object {
        private const val BYTES_PER_FRAME = 2
        private const val TAG = "MicupEngine"
    }
}

package nl.renvotix.micup.audio

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.util.Log

/**
 * One-shot audio setup. Reads the device's native output sample rate and burst size,
 * picks the first supported engine rate (native, 48000, 44100) and a block size
 * clamped to 64..1024 frames, and applies them via [setAudioFormat].
 */
object AudioConfig {
    private const val TAG = "MicupConfig"

    @Volatile var nativeSampleRate: Int = 0
        private set
    @Volatile var nativeBurstFrames: Int = 0
        private set
    @Volatile var configured = false
        private set

    fun configure(ctx: Context) {
        // Runs once; later calls keep the first rate and block size.
        if (configured) return
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        nativeSampleRate = am?.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull() ?: 0
        nativeBurstFrames = am?.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toIntOrNull() ?: 0

        // A zero or unreadable native rate is dropped; 44100 is used even if no candidate passes
        // supports().
        val rate = listOf(nativeSampleRate, 48000, 44100).filter { it > 0 }.firstOrNull { supports(it) } ?: 44100
        val blockRaw = if (nativeBurstFrames > 0) nativeBurstFrames else 256
        // A reported 4096-frame burst becomes 1024; 32 becomes 64; none reported gives 256.
        val block = blockRaw.coerceIn(64, 1024)

        setAudioFormat(rate, block)
        configured = true
        Log.i(TAG, "engine at $rate Hz in $block frame blocks (device reports $nativeSampleRate Hz / $nativeBurstFrames frames)")
    }

    // True if both mono 16-bit capture and mono 16-bit playback report a valid
    // minimum buffer size at this rate.
    private fun supports(rate: Int): Boolean {
        // getMinBufferSize returns a negative error code for unsupported settings; a thrown
        // exception also counts as unsupported.
        val inMin = try { AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) } catch (_: Throwable) { -1 }
        val outMin = try { AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) } catch (_: Throwable) { -1 }
        return inMin > 0 && outMin > 0
    }
}

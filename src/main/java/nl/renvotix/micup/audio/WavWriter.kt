package nl.renvotix.micup.audio

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile

/**
 * Minimal streaming WAV writer (16-bit little-endian mono PCM). Writes a
 * placeholder 44-byte header up front, streams samples, then patches the RIFF
 * and data chunk sizes on [close].
 */
class WavWriter(
    private val file: File,
    private val sampleRate: Int = SAMPLE_RATE,
) {
    private val out = BufferedOutputStream(FileOutputStream(file), 64 * 1024)
    private var dataBytes = 0L
    private var closed = false
    private val scratch = ByteArray(8192)

    init {
        out.write(header(dataLen = 0)) // placeholder, rewritten on close
    }

    /** The file under construction — only a valid recording after [close]. */
    val target: File get() = file
    val bytesWritten: Long get() = dataBytes

    fun write(samples: ShortArray, n: Int) {
        // Writes after close or discard are dropped.
        if (closed) return
        var pos = 0
        for (i in 0 until n) {
            val s = samples[i].toInt()
            // Flush when fewer than two bytes are free, so a sample's two bytes never straddle a
            // flush.
            if (pos + 2 > scratch.size) {
                out.write(scratch, 0, pos)
                pos = 0
            }
            // Low byte first (little-endian). The shift on the sign-extended Int still yields the
            // correct two's-complement high byte.
            scratch[pos++] = (s and 0xFF).toByte()
            scratch[pos++] = ((s shr 8) and 0xFF).toByte()
        }
        if (pos > 0) out.write(scratch, 0, pos)
        dataBytes += n * 2L
    }

    /** Finalise into the returned file (valid WAV on disk). */
    fun close(): File {
        // A second close returns the same file without re-patching the header.
        if (closed) return file
        closed = true
        out.flush()
        out.close()
        RandomAccessFile(file, "rw").use { raf ->
            raf.seek(4)
            raf.write(intLe((36 + dataBytes).toInt()))
            // Offset 40 holds the data chunk size in bytes.
            raf.seek(40)
            raf.write(intLe(dataBytes.toInt()))
        }
        return file
    }

    fun discard() {
        // Close errors are ignored so the file is still deleted.
        try { closed = true; out.close() } catch (_: Exception) {}
        file.delete()
    }

    private fun header(dataLen: Int): ByteArray {
        // Mono 16-bit, so a rate of 48000 gives 96000 bytes per second.
        val byteRate = sampleRate * 1 * 16 / 8
        val h = ByteArray(HEADER_BYTES)
        "RIFF".toByteArray().copyInto(h, 0)
        intLe(dataLen + 36).copyInto(h, 4)
        "WAVE".toByteArray().copyInto(h, 8)
        "fmt ".toByteArray().copyInto(h, 12)
        intLe(16).copyInto(h, 16)            // PCM chunk size
        shortLe(1).copyInto(h, 20)           // PCM format
        shortLe(1).copyInto(h, 22)           // mono
        intLe(sampleRate).copyInto(h, 24)
        intLe(byteRate).copyInto(h, 28)
        shortLe(2).copyInto(h, 32)           // block align
        shortLe(16).copyInto(h, 34)          // bits per sample
        "data".toByteArray().copyInto(h, 36)
        intLe(dataLen).copyInto(h, 40)
        return h
    }

    private fun intLe(v: Int) = byteArrayOf((v and 0xFF).toByte(), ((v shr 8) and 0xFF).toByte(),
        ((v shr 16) and 0xFF).toByte(), ((v shr 24) and 0xFF).toByte())

    private fun shortLe(v: Int) = byteArrayOf((v and 0xFF).toByte(), ((v shr 8) and 0xFF).toByte())

    companion object {
        const val HEADER_BYTES = 44

        /** Duration of a WAV from its byte length (16-bit mono PCM). */
        fun durationMs(fileLength: Long, sampleRate: Int = SAMPLE_RATE): Long {
            val data = (fileLength - HEADER_BYTES).coerceAtLeast(0)
            if (sampleRate <= 0) return 0
            // Multiplying before dividing keeps precision. For example, a 96044-byte file at 48000
            // Hz has 96000 data bytes and lasts 1000 ms.
            return data * 1000L / (sampleRate * 2L) // 2 bytes per 16-bit sample
        }

        /** Read the sample rate straight out of a WAV header (bytes 24..27, LE). */
        fun sampleRateOf(file: File): Int {
            val head = ByteArray(HEADER_BYTES)
            val read = try {
                FileInputStream(file).use { it.read(head) }
            } catch (_: Throwable) {
                -1
            }
            // Short or unreadable files fall back to SAMPLE_RATE.
            if (read < HEADER_BYTES) return SAMPLE_RATE
            val rate = (head[24].toInt() and 0xFF) or ((head[25].toInt() and 0xFF) shl 8) or
                ((head[26].toInt() and 0xFF) shl 16) or ((head[27].toInt() and 0xFF) shl 24)
            // Guard against a corrupt header rather than mis-scaling the timeline.
            return if (rate in 8000..192000) rate else SAMPLE_RATE
        }

        /** Duration of an actual file on disk, using its own WAV header. */
        fun durationMsOf(file: File): Long = durationMs(file.length(), sampleRateOf(file))
    }
}

/*
 * Converts the audio track of a content URI into a raw file of little-endian 16-bit mono samples
 * at SAMPLE_RATE, and maps such files back into memory as a ShortBuffer with a frame count. decode
 * pulls compressed samples through MediaExtractor into a MediaCodec decoder and downmixes each
 * output buffer with writeMono into a temporary ".mono" file. It then either renames that file
 * onto the target or, when the decoder's rate differs, has resample write the target from a mapped
 * view of it. Length is checked twice: once up front from the declared duration, and again from
 * the count of frames written.
 */
package nl.renvotix.micup.audio

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.nio.channels.FileChannel
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

/** Everything decoded is mono at [SAMPLE_RATE]. */
object TrackDecoder {

    /**
     * Limit used both for the declared-duration check and for the running frame-count check; 15
     * minutes is 900,000,000 µs.
     */
    const val MAX_MINUTES = 15

    fun cacheFileFor(context: Context, uri: Uri): File {
        // The name depends on the URI string's hash and on SAMPLE_RATE, so the same URI always
        // maps to the same file, while a different rate gives a different file name.
        val tag = Integer.toHexString(uri.toString().hashCode())
        return File(context.cacheDir, "track_${tag}_$SAMPLE_RATE.pcm")
    }

    /** Memory-map the decoded file instead of loading it on the heap. */
    @Throws(IOException::class)
    fun map(file: File): Pair<ShortBuffer, Int> {
        val raf = RandomAccessFile(file, "r")
        return raf.use {
            // The mapping stays readable after use closes the file, and it covers the whole file
            // from byte 0.
            val bytes = raf.channel.map(FileChannel.MapMode.READ_ONLY, 0, raf.length())
            bytes.order(ByteOrder.LITTLE_ENDIAN)
            // Each mono sample takes two bytes, so frames are bytes divided by two; a 10-byte file
            // gives 5 frames, and an odd trailing byte is dropped.
            bytes.asShortBuffer() to (raf.length() / 2).toInt()
        }
    }

    /**
     * Decode [uri] into a mono 16-bit PCM file at [target].
     * Streams straight to disk, never holds the whole song on the heap.
     */
    @Throws(IOException::class)
    fun decode(context: Context, uri: Uri, target: File, onProgress: (Float) -> Unit): Int {
        val extractor = MediaExtractor()
        // Scratch output of the decode loop; finally deletes it if it is still there, whether
        // decoding failed or its output went through resample.
        val monoTmp = File(target.absolutePath + ".mono")
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(context, uri, null)
            // Only the first track whose MIME type starts with "audio/" is decoded; a file with
            // none throws NoAudioException.
            val audioTrack = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)
                    ?.startsWith("audio/") == true
            } ?: throw NoAudioException()
            val format = extractor.getTrackFormat(audioTrack)
            // A missing duration becomes 0, which skips both the up-front length check and the
            // per-buffer progress reports.
            val durationUs =
                if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            if (durationUs > TimeUnit.MINUTES.toMicros(MAX_MINUTES.toLong())) {
                throw TooLongException(MAX_MINUTES)
            }
            extractor.selectTrack(audioTrack)

            val mime = format.getString(MediaFormat.KEY_MIME)!!
            // These fallbacks apply only when the container format omits the key;
            // INFO_OUTPUT_FORMAT_CHANGED can replace both values later.
            var channels = format.optInt(MediaFormat.KEY_CHANNEL_COUNT, 2)
            var srcRate = format.optInt(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE)

            val c = MediaCodec.createDecoderByType(mime)
            codec = c
            c.configure(format, null, null, 0)
            c.start()

            val info = MediaCodec.BufferInfo()
            var frames = 0L
            var inputDone = false
            var outputDone = false
            val scratch = ByteArray(16 * 1024)
            BufferedOutputStream(FileOutputStream(monoTmp), 64 * 1024).use { out ->
                while (!outputDone) {
                    if (!inputDone) {
                        // Input and output are polled in the same loop with 10,000 µs timeouts, so
                        // feeding never blocks while decoded output is waiting.
                        val inIndex = c.dequeueInputBuffer(10_000)
                        if (inIndex >= 0) {
                            val inBuf = c.getInputBuffer(inIndex)
                            // A null input buffer is treated like the end of the data, so the
                            // end-of-stream flag is queued and no more input is fed.
                            val size = if (inBuf == null) -1 else extractor.readSampleData(inBuf, 0)
                            if (size < 0) {
                                c.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                c.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    when (val outIndex = c.dequeueOutputBuffer(info, 10_000)) {
                        // Channel count and rate reported by the decoder override the container's
                        // values for all later buffers and for the resample decision.
                        MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            val fmt = c.outputFormat
                            channels = fmt.optInt(MediaFormat.KEY_CHANNEL_COUNT, channels)
                            srcRate = fmt.optInt(MediaFormat.KEY_SAMPLE_RATE, srcRate)
                        }
                        MediaCodec.INFO_TRY_AGAIN_LATER -> Unit
                        else -> if (outIndex >= 0) {
                            // Empty buffers, such as a bare end-of-stream marker, are still
                            // released and still checked for the end flag.
                            if (info.size > 0) {
                                c.getOutputBuffer(outIndex)?.let { buf ->
                                    buf.position(info.offset)
                                    buf.limit(info.offset + info.size)
                                    frames += writeMono(buf, channels, out, scratch)
                                }
                            }
                            c.releaseOutputBuffer(outIndex, false)
                            // Only the end-of-stream flag on an output buffer ends the loop;
                            // queuing end of input alone does not.
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                outputDone = true
                            }
                            // Progress is presentation time over the declared duration, clamped to
                            // 0..1. The frame check after it uses the current srcRate, so a 48,000
                            // Hz source stops after 48,000 × 900 = 43,200,000 frames.
                            if (durationUs > 0) {
                                onProgress((info.presentationTimeUs.toFloat() / durationUs).coerceIn(0f, 1f))
                            }
                            // bail once past the limit even if the file's duration lied
                            if (frames > srcRate.toLong() * MAX_MINUTES * 60) throw TooLongException(MAX_MINUTES)
                        }
                    }
                }
            }
            onProgress(1f)
            // With a different decoder rate, resample writes target directly, and its output frame
            // count is returned instead of frames.
            if (srcRate != SAMPLE_RATE) return resample(monoTmp, target, srcRate)
            if (target.exists()) target.delete()
            if (!monoTmp.renameTo(target)) throw IOException("Could not finish decoding")
            return frames.toInt()
        } finally {
            // Each cleanup step is wrapped separately, so one failing release neither skips the
            // rest nor replaces the exception that left the try block.
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
            runCatching { extractor.release() }
            runCatching { if (monoTmp.exists()) monoTmp.delete() }
        }
    }

    @Throws(IOException::class)
    private fun writeMono(
        buf: ByteBuffer, channels: Int, out: BufferedOutputStream, scratch: ByteArray
    ): Int {
        // The short view starts at the buffer's position, so index 0 is the first sample at
        // info.offset, with channels interleaved per frame.
        val src = buf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val total = src.remaining()
        // A zero or negative channel count becomes 1, which avoids dividing by zero.
        val ch = channels.coerceAtLeast(1)
        // A trailing partial frame is dropped.
        val frames = total / ch
        var i = 0
        for (f in 0 until frames) {
            var sum = 0
            for (c in 0 until ch) sum += src.get(f * ch + c)
            // Channels are averaged with truncating integer division: stereo 1000 and -3000 gives
            // -2000 / 2 = -1000, written low byte first as 0x18, then 0xFC.
            val s = (sum / ch).coerceIn(-32768, 32767)
            // The scratch array is flushed whenever it cannot take two more bytes, so one array
            // serves any number of frames.
            if (i + 2 > scratch.size) { out.write(scratch, 0, i); i = 0 }
            scratch[i++] = (s and 0xFF).toByte()
            scratch[i++] = ((s shr 8) and 0xFF).toByte()
        }
        if (i > 0) out.write(scratch, 0, i)
        return frames
    }

    @Throws(IOException::class)
    private fun resample(source: File, target: File, sourceRate: Int): Int {
        val (s, srcFrames) = map(source)
        // With fewer than two source frames there is nothing to interpolate between.
        if (srcFrames <= 1) throw IOException("Track decoded to nothing")
        // Output length scales by SAMPLE_RATE / sourceRate and is at least 1; the product is taken
        // in Long so it cannot overflow Int.
        val outFrames = ((srcFrames.toLong() * SAMPLE_RATE) / sourceRate).toInt().coerceAtLeast(1)
        val ratio = sourceRate.toDouble() / SAMPLE_RATE
        BufferedOutputStream(FileOutputStream(target), 64 * 1024).use { out ->
            val scratch = ByteArray(16 * 1024)
            var i = 0
            for (o in 0 until outFrames) {
                // Linear interpolation between neighbouring source samples: with ratio 1.5, output
                // frame 3 sits at 4.5, so i0 = 4, i1 = 5 and frac = 0.5, and samples 100 and 300
                // give 200.
                val pos = o * ratio
                val i0 = pos.toInt()
                // At the last source frame i1 stays on i0, so the read never runs past the end.
                val i1 = if (i0 + 1 < srcFrames) i0 + 1 else i0
                val frac = (pos - i0).toFloat()
                val v = s[i0] + (s[i1] - s[i0]) * frac
                val q = v.toInt().coerceIn(-32768, 32767)
                if (i + 2 > scratch.size) { out.write(scratch, 0, i); i = 0 }
                scratch[i++] = (q and 0xFF).toByte()
                scratch[i++] = ((q shr 8) and 0xFF).toByte()
            }
            if (i > 0) out.write(scratch, 0, i)
        }
        return outFrames
    }

    private fun MediaFormat.optInt(key: String, fallback: Int): Int =
        if (containsKey(key)) getInteger(key) else fallback

    /**
     * Both exceptions extend IOException, so callers that catch IOException also receive them.
     */
    class NoAudioException : IOException("That file has no audio in it")
    class TooLongException(val minutes: Int) : IOException("Track is longer than $minutes minutes")
}

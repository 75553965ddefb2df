/*
 * Drives the backing-track feature through the screen. The extractor shadow serves PCM under one
 * content URI, and a decoder registered for raw audio copies input to output unchanged. serve must
 * register the track before pick hands its URI to the screen. record finds the new take by
 * comparing the recordings directory before and after toggling the record switch. Two tests call
 * TrackDecoder and TrackPlayer.render directly with known ramps and offsets.
 */
package nl.renvotix.micup

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import nl.renvotix.micup.audio.SAMPLE_RATE
import nl.renvotix.micup.audio.TrackDecoder
import nl.renvotix.micup.audio.TrackPlayer
import nl.renvotix.micup.data.RecordingsRepo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

class TrackTest : Host() {

    private val uri = Uri.parse("content://nl.renvotix.test/tracks/Backing")

    @Before fun passThroughDecoder() {
        // Both codec buffers are 8192 bytes, and the lambda copies input straight to output, so
        // decoding yields exactly the bytes serve registered.
        ShadowMediaCodec.addDecoder(MIME, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
    }

    /** Serves [uri] as a track of 16-bit PCM [frames], interleaved over [channels]. */
    private fun serve(frames: ShortArray, rate: Int, channels: Int = 1, mime: String = MIME, durationUs: Long? = null) {
        val format = MediaFormat.createAudioFormat(mime, rate, channels)
        // Without durationUs, the duration follows from the samples: 1,764,000 stereo samples / 2
        // = 882,000 frames, and × 1,000,000 / 22050 = 40,000,000 µs.
        format.setLong(MediaFormat.KEY_DURATION, durationUs ?: frames.size / channels * 1_000_000L / rate)
        val bytes = ByteBuffer.allocate(frames.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        frames.forEach { bytes.putShort(it) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), format, bytes.array())
    }

    private fun pick(screen: MainActivity) {
        screen.view<View>(R.id.trackSelect).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    private fun record(screen: MainActivity): ShortArray {
        // The take is the one file present after but not before; single() fails unless exactly one
        // appeared. Waiting for 200 ms of recording, then for libraryRevision to rise, lets the
        // take be finished before its samples are read past the 44-byte header.
        val before = RecordingsRepo.directory(app).listFiles()!!.toSet()
        val revision = EngineState.libraryRevision.value
        screen.view<MaterialSwitch>(R.id.recordSwitch).performClick()
        runService()
        waitFor { EngineState.recordMs.value >= 200 }
        screen.view<MaterialSwitch>(R.id.recordSwitch).performClick()
        runService()
        waitFor { EngineState.libraryRevision.value > revision }
        val take = (RecordingsRepo.directory(app).listFiles()!!.toSet() - before).single().readBytes()
        val data = ByteBuffer.wrap(take, 44, take.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        return ShortArray(data.remaining()) { data.get(it) }
    }

    @Test fun `pick, decode, play with the mic off, mix into the take, seek, settings kept`() {
        grantMic()
        // 40 s of stereo at 22050 Hz whose channels average to 10000.
        serve(ShortArray(40 * 22050 * 2) { if (it % 2 == 0) 12000 else 8000 }, 22050, channels = 2)
        val screen = launch().get()
        pick(screen)
        waitFor { TrackPlayer.hasTrack }
        // 40 s at SAMPLE_RATE with 2 bytes a frame means the stereo 22050 Hz source was folded to
        // one 16-bit channel and resampled.
        assertEquals(40L * SAMPLE_RATE * 2, TrackDecoder.cacheFileFor(app, uri).length())
        assertEquals("Backing", screen.view<TextView>(R.id.trackTitle).text.toString())
        assertEquals("0:00 / 0:40", screen.view<TextView>(R.id.trackTime).text.toString())

        screen.view<View>(R.id.trackPlay).performClick()
        runService()
        waitFor { TrackPlayer.isPlaying }
        assertTrue(EngineState.micOn.value)
        // Playing turns the mic on, and both the monitor and the take peak near 8000 from the
        // 10000 channel average.
        assertEquals(8000.0, peak(listen()).toDouble(), 50.0)
        assertEquals(8000.0, peak(record(screen)).toDouble(), 50.0)

        screen.view<View>(R.id.trackSettings).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<Slider>(R.id.syncSlider)!!.value = 200f
        dialog.findViewById<Slider>(R.id.trackVolumeSlider)!!.value = 50f
        dialog.findViewById<MaterialSwitch>(R.id.trackMixSwitch)!!.isChecked = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // At volume 0.5 the 10000 average peaks near 5000, and with mixing off the take holds none
        // of the track.
        assertEquals(5000.0, peak(listen()).toDouble(), 50.0)
        assertEquals(0, peak(record(screen)))

        screen.view<Slider>(R.id.trackSeek).slideTo(500f)
        // Slider value 500 must put the position 20 to 30 s into the 40 s track.
        waitFor { TrackPlayer.positionMs in 20_000L..30_000L }

        // After unloading and a fresh launch, the offset, volume, mix switch, title and duration
        // must come back.
        TrackPlayer.unload()
        launch()
        assertEquals(200, TrackPlayer.syncOffsetMs)
        assertEquals(0.5f, TrackPlayer.volume)
        assertFalse(TrackPlayer.mixIntoRecording)
        assertEquals("Backing", TrackPlayer.title)
        assertEquals(40_000L, TrackPlayer.durationMs)
    }

    @Test fun `a file with no audio, or a too long one, says so`() {
        serve(ShortArray(100), 22050, mime = "video/avc")
        val screen = launch().get()
        pick(screen)
        waitFor { shows(screen.window.decorView, app.getString(R.string.track_no_audio)) }

        ShadowMediaExtractor.reset()
        // Only the declared duration of 16 minutes is long here; there are still just 100 samples,
        // and the message is formatted with 15.
        serve(ShortArray(100), 22050, durationUs = 16 * 60 * 1_000_000L)
        pick(screen)
        waitFor { shows(screen.window.decorView, app.getString(R.string.track_too_long, 15)) }
        assertFalse(TrackPlayer.hasTrack)
    }

    @Test fun `decoding resamples a ramp linearly`() {
        // 1000 samples rising by 8 at half SAMPLE_RATE must become 2000 frames. Linear steps give
        // 0, 4, 8, 12, 16, 20, and the last frame holds the final 7992 instead of going past it.
        serve(ShortArray(1000) { (it * 8).toShort() }, SAMPLE_RATE / 2)
        val target = TrackDecoder.cacheFileFor(app, uri)
        assertEquals(2000, TrackDecoder.decode(app, uri, target) {})
        val (pcm, frames) = TrackDecoder.map(target)
        assertEquals(2000, frames)
        assertArrayEquals(ShortArray(6) { (it * 4).toShort() }, ShortArray(6) { pcm[it] })
        assertEquals(7992.toShort(), pcm[1999])
    }

    @Test fun `render - the take lags the monitor by the sync offset, and the end stops it`() {
        // Renders 0.1 s of constant 1000 at volume 1 with a 50 ms offset, 10 frames past its end.
        // The monitor starts at once, the take stays silent for SAMPLE_RATE / 20 frames, and
        // samples scale by 1/32768. Reaching the end stops playback and sets atEnd.
        val frames = SAMPLE_RATE / 10
        val pcm = ByteBuffer.allocateDirect(frames * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        for (i in 0 until frames) pcm.put(i, 1000)
        TrackPlayer.load(pcm, frames, "ramp")
        TrackPlayer.volume = 1f
        TrackPlayer.mixIntoRecording = true
        TrackPlayer.syncOffsetMs = 50
        TrackPlayer.play()
        val monitor = FloatArray(frames + 10)
        val take = FloatArray(frames + 10)
        TrackPlayer.render(monitor, take, frames + 10)
        val sync = SAMPLE_RATE / 20
        assertEquals(1000 / 32768f, monitor[0])
        assertEquals(0f, take[sync - 1])
        assertEquals(1000 / 32768f, take[sync])
        assertEquals(0f, monitor[frames])
        assertFalse(TrackPlayer.isPlaying)
        assertTrue(TrackPlayer.atEnd)
    }

    private companion object {
        /**
         * The pass-through decoder is registered for this MIME, so tracks served with it decode
         * through that decoder.
         */
        const val MIME = "audio/raw"
    }
}

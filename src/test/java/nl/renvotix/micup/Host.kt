package nl.renvotix.micup

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.media.AudioTrack
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.slider.Slider
import android.os.Looper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import nl.renvotix.micup.audio.TrackPlayer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Plays Android's part for the tests: grants the microphone, starts MicService from the intents
 * the app sends, feeds the microphone [mic] and keeps what the speaker got in [speaker].
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Host.ShortAudioTrack::class], qualifiers = "w411dp-h891dp")
abstract class Host {

    /** The microphone signal by sample index. */
    @Volatile var mic: (Long) -> Short = { 0 }
    /** A microphone whose reads fail. */
    @Volatile var micBroken = false
    private var micIndex = 0L
    private val heard = ArrayList<Short>()
    private var service: ServiceController<MicService>? = null
    private val screens = ArrayList<ActivityController<MainActivity>>()
    private val speakerListener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ ->
        val shorts = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        synchronized(heard) { while (shorts.hasRemaining()) heard += shorts.get() }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before fun plugInAudio() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                if (micBroken) return AudioRecord.ERROR_DEAD_OBJECT
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = mic(micIndex++)
                Thread.sleep(1)
                return sizeInShorts
            }
        })
        ShadowAudioTrack.addAudioDataListener(speakerListener)
    }

    @After fun unplug() {
        service?.destroy()
        // A screen left running would still follow EngineState in the next test.
        screens.forEach { it.pause().stop().destroy() }
        ShadowAudioTrack.removeAudioDataListener(speakerListener)
        TrackPlayer.unload()
        EngineState.clearError()
    }

    fun grantMic() = shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }

    /** Hands every intent the app sent to MicService to the one running service. */
    fun runService(): MicService? {
        idle()
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedService ?: break
            val s = service
            if (s == null) service = Robolectric.buildService(MicService::class.java, intent).create().startCommand(0, 1)
            else s.withIntent(intent).startCommand(0, 1)
            idle()
        }
        return service?.get()
    }

    /** Starts the app, grants the mic, feeds it a tone of [amplitude] and turns it on. */
    fun micOn(amplitude: Int = 8000): Pair<MainActivity, MicService> {
        grantMic()
        val screen = launch().get()
        mic = tone(amplitude)
        screen.findViewById<View>(R.id.micButton).performClick()
        val service = runService()!!
        waitFor { EngineState.micOn.value }
        return screen to service
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the audio thread, running the main looper meanwhile. */
    fun waitFor(ms: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(5)
        }
        idle()
    }

    /** Forgets what the speaker got, waits for [frames] new samples and gives those. */
    fun listen(frames: Int = 4096): ShortArray {
        synchronized(heard) { heard.clear() }
        waitFor { synchronized(heard) { heard.size >= frames } }
        return synchronized(heard) { heard.takeLast(frames).toShortArray() }
    }

    /** A user's tap on the slider where [value] lies. */
    fun Slider.slideTo(value: Float) {
        val x = trackSidePadding + (value - valueFrom) / (valueTo - valueFrom) * trackWidth
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, height / 2f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, height / 2f, 0))
        idle()
    }

    /** Whether a view under [root] shows [text], as a Snackbar does. */
    fun shows(root: View, text: String): Boolean = when {
        !root.isShown -> false
        root is TextView && root.text.toString() == text -> true
        root is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
        else -> false
    }

    fun <T : View> MainActivity.view(id: Int): T = findViewById<T>(id)!!

    fun peak(samples: ShortArray) = samples.maxOf { kotlin.math.abs(it.toInt()) }

    fun tone(amplitude: Int, hz: Int = 440): (Long) -> Short =
        { i -> (amplitude * kotlin.math.sin(2 * Math.PI * hz * i / nl.renvotix.micup.audio.SAMPLE_RATE)).toInt().toShort() }

    /** AudioTrack.write(short[]) reaches the speaker like a byte write does. */
    @Implements(AudioTrack::class)
    class ShortAudioTrack : ShadowAudioTrack() {
        @Implementation
        protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
            val bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until size) bytes.putShort(data[offset + i])
            return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2
        }
    }
}

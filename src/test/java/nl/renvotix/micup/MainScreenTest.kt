package nl.renvotix.micup

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.slider.Slider
import java.nio.ByteBuffer
import java.nio.ByteOrder
import nl.renvotix.micup.audio.FxRack
import nl.renvotix.micup.audio.SAMPLE_RATE
import nl.renvotix.micup.data.RecordingsRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : Host() {

    @Test fun `a new start restores the saved effect, gain, voice FX and panel`() {
        app.prefs().edit().putString(MicupApp.KEY_EFFECT, "robot").putFloat(MicupApp.KEY_GAIN, 0.5f)
            .putInt(MicupApp.fxKey("boost"), 30).putBoolean(MicupApp.KEY_FX_EXPANDED, true).commit()
        (app as MicupApp).onCreate()
        val (screen, _) = micOn()

        assertEquals("🤖  Robot", screen.view<TextView>(R.id.currentEffectChip).text.toString())
        assertEquals(0.5f, screen.view<Slider>(R.id.volumeSlider).value)
        assertTrue(screen.view<View>(R.id.fxBody).isShown)
        assertEquals("30", screen.view<View>(R.id.fxBody).findViewById<TextView>(R.id.fxValue).text.toString())
        assertEquals("1 on", screen.view<TextView>(R.id.fxBadge).text.toString())
        // The engine runs robot on a boosted voice at half gain: louder than the clean tone at 0.5.
        assertEquals(30, FxRack.get("boost"))
        assertTrue(peak(listen()) > 8000 * 0.5 * 1.3)
    }

    @Test fun `mic on monitors the fed tone scaled by the gain, mic off stops it`() {
        val (screen, service) = micOn()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(6800.0, peak(listen()).toDouble(), 100.0)
        waitFor { screen.view<LinearProgressIndicator>(R.id.levelMeter).progress > 0 }
        assertEquals("Mic on", screen.view<TextView>(R.id.micStatus).text.toString())

        screen.view<View>(R.id.micButton).performClick()
        runService()
        waitFor { shadowOf(service).isStoppedBySelf }
        assertFalse(EngineState.micOn.value)
        assertEquals("Mic off", screen.view<TextView>(R.id.micStatus).text.toString())
        assertEquals(0, screen.view<LinearProgressIndicator>(R.id.levelMeter).progress)
    }

    @Test fun `a refused permission says so and starts nothing`() {
        val screen = launch().get()
        screen.view<View>(R.id.micButton).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(shows(screen.window.decorView, app.getString(R.string.permission_needed)))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun `an effect card applies live, shows in the chip and is saved`() {
        val (screen, _) = micOn()
        val clean = peak(listen())
        val grid = screen.view<RecyclerView>(R.id.grid)
        grid.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        runService()

        assertEquals("robot", EngineState.effectId.value)
        assertEquals("robot", app.prefs().getString(MicupApp.KEY_EFFECT, null))
        assertEquals("🤖  Robot", screen.view<TextView>(R.id.currentEffectChip).text.toString())
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.check).visibility)
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.check).visibility)
        listen()
        assertTrue(peak(listen()) > clean * 1.3)
    }

    @Test fun `the volume slider sets the running engine's gain and is saved`() {
        val (screen, _) = micOn()
        val slider = screen.view<Slider>(R.id.volumeSlider)
        slider.slideTo(0.25f)
        runService()
        val gain = slider.value
        assertEquals(0.25f, gain, 0.02f)
        assertEquals(gain, EngineState.monitorGain.value)
        assertEquals(gain, app.prefs().getFloat(MicupApp.KEY_GAIN, 0f))
        listen()
        assertEquals(8000.0 * gain, peak(listen()).toDouble(), 100.0)
    }

    @Test fun `the record switch writes a WAV take of the fed signal`() {
        val (screen, _) = micOn()
        val revision = EngineState.libraryRevision.value
        screen.view<MaterialSwitch>(R.id.recordSwitch).performClick()
        runService()
        waitFor { EngineState.recordMs.value >= 300 }
        val timer = screen.view<TextView>(R.id.timer)
        assertTrue(timer.isShown)
        assertTrue(timer.text.startsWith("00:00."))

        screen.view<MaterialSwitch>(R.id.recordSwitch).performClick()
        runService()
        waitFor { EngineState.libraryRevision.value > revision }
        assertFalse(screen.view<MaterialSwitch>(R.id.recordSwitch).isChecked)
        assertFalse(timer.isShown)

        val take = RecordingsRepo.directory(app).listFiles()!!.single()
        assertTrue(take.name, Regex("Clean \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.wav").matches(take.name))
        val wav = ByteBuffer.wrap(take.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(take.readBytes(), 0, 4))
        assertEquals(take.length() - 8, wav.getInt(4).toLong())
        assertEquals(take.length() - 44, wav.getInt(40).toLong())
        assertEquals(SAMPLE_RATE, wav.getInt(24))
        val data = ShortArray(((take.length() - 44) / 2).toInt()) { wav.getShort(44 + it * 2) }
        assertTrue(data.size >= SAMPLE_RATE * 3 / 10)
        assertEquals(8000.0, peak(data).toDouble(), 100.0)
    }

    @Test fun `an audio fault reaches the screen and is cleared`() {
        val (screen, service) = micOn()
        micBroken = true
        waitFor { !EngineState.micOn.value }
        idle()
        assertTrue(shows(screen.window.decorView, "Microphone read failed"))
        assertNull(EngineState.error.value)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun `the notification shows the effect and its actions work`() {
        val (_, service) = micOn()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        fun notification() = shadowOf(manager).getNotification(42) ?: shadowOf(service).lastForegroundNotification
        fun action(title: String) = notification().actions.single { it.title == title }.actionIntent
        assertEquals("🎙  Clean", notification().extras.getCharSequence("android.text").toString())

        // A second tap on Record before the notification changed starts a new take.
        val record = action("Record")
        val revision = EngineState.libraryRevision.value
        record.send()
        runService()
        waitFor { EngineState.recordMs.value >= 100 }
        record.send()
        runService()
        waitFor { EngineState.libraryRevision.value > revision }
        assertTrue(EngineState.recording.value)
        action("Stop recording").send()
        runService()
        waitFor { !EngineState.recording.value }
        val takes = RecordingsRepo.directory(app).listFiles()!!
        assertEquals(2, takes.size)
        for (take in takes) assertEquals(take.length() - 44, ByteBuffer.wrap(take.readBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt(40).toLong())

        val open = shadowOf(notification().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        action("Turn off").send()
        runService()
        waitFor { shadowOf(service).isStoppedBySelf }
        assertFalse(EngineState.micOn.value)
    }
}

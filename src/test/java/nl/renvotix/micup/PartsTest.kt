/*
 * Unit checks of single parts, run on the shared Host base. They cover the WAV writer's header,
 * numbering for take names that clash, effect lookup, that each catalog effect alters a tone, and
 * how MicService treats commands while the mic is off and a refused foreground start.
 */
package nl.renvotix.micup

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import nl.renvotix.micup.audio.EffectCatalog
import nl.renvotix.micup.audio.SAMPLE_RATE
import nl.renvotix.micup.audio.WavWriter
import nl.renvotix.micup.data.RecordingsRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PartsTest : Host() {

    /**
     * Three samples give 6 data bytes after the 44-byte header, so the file is 50 bytes. Offset 4
     * holds 50 − 8 = 42, offset 40 holds the 6 data bytes, offset 28 holds the byte rate 16000 × 2
     * = 32000, and offset 46 holds the second sample, −2. The write and second close after the
     * first close must leave all of this unchanged.
     */
    @Test fun `a WAV take's sizes are patched on close, and nothing after it lands`() {
        val file = File(app.filesDir, "t.wav")
        val writer = WavWriter(file, 16000)
        writer.write(shortArrayOf(1, -2, 3), 3)
        writer.close()
        writer.write(shortArrayOf(9), 1)
        writer.close()
        val wav = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(50, file.length())
        assertEquals(42, wav.getInt(4))
        assertEquals(6, wav.getInt(40))
        assertEquals(32000, wav.getInt(28))
        assertEquals((-2).toShort(), wav.getShort(46))
        assertEquals(16000, WavWriter.sampleRateOf(file))
    }

    @Test fun `takes in the same second get a number`() {
        // Tried twice, should the clock tick over between the two calls.
        repeat(2) {
            val first = RecordingsRepo.newFile(app, "Echo").also { it.createNewFile() }
            val second = RecordingsRepo.newFile(app, "Echo")
            // If the second name shares the first one's stem, both fell in the same second and the
            // second must carry " (2)". Otherwise the clock moved, and the loop tries once more.
            if (second.name.startsWith(first.name.removeSuffix(".wav"))) {
                return assertEquals(first.name.removeSuffix(".wav") + " (2).wav", second.name)
            }
        }
        fail("the clock ticked over twice")
    }

    @Test fun `unknown effects fall back to clean, names match in any case`() {
        assertEquals("clean", EffectCatalog.find("nope").id)
        assertEquals("clean", EffectCatalog.find(null).id)
        assertEquals("robot", EffectCatalog.findByName("ROBOT")!!.id)
        // A prefix is no match: only the whole name counts, whatever its case.
        assertNull(EffectCatalog.findByName("Robo"))
    }

    @Test fun `every effect but clean changes a voice`() {
        // One second of a 440 Hz tone at 0.3 goes through a fresh effect from each spec's factory,
        // 256 samples at a time. Clean must leave every sample exactly equal, and every other
        // effect must move some sample by more than 0.05.
        val voice = FloatArray(SAMPLE_RATE) { 0.3f * sin(2 * PI * 440 * it / SAMPLE_RATE).toFloat() }
        for (spec in EffectCatalog.all) {
            val buf = voice.copyOf()
            val effect = spec.factory()
            for (start in buf.indices step 256) {
                val block = buf.copyOfRange(start, minOf(start + 256, buf.size))
                effect.process(block, block.size)
                block.copyInto(buf, start)
            }
            val change = buf.indices.maxOf { abs(buf[it] - voice[it]) }
            if (spec.id == "clean") assertEquals(0f, change) else assertTrue(spec.id, change > 0.05f)
        }
    }

    @Test fun `live-only commands are dropped while the mic is off`() {
        MicService.setEffect(app, "robot")
        MicService.setGain(app, 0.3f)
        MicService.stop(app)
        MicService.stopRecording(app)
        // None of these calls may start the service while the mic is off.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun `a refused foreground start reports it and leaves the mic off`() {
        val controller = Robolectric.buildService(MicService::class.java).create()
        shadowOf(controller.get()).setThrowInStartForeground(IllegalStateException("not now"))
        controller.withIntent(android.content.Intent(MicService.ACTION_START)).startCommand(0, 1)
        assertFalse(EngineState.micOn.value)
        assertEquals("Android would not let Micup open the microphone right now", EngineState.error.value)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }
}

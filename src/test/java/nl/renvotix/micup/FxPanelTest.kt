package nl.renvotix.micup

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.android.material.slider.Slider
import nl.renvotix.micup.audio.FxRack
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FxPanelTest : Host() {

    private fun MainActivity.row(id: String): View =
        view<android.widget.LinearLayout>(R.id.fxBody).getChildAt(FxRack.specs.indexOfFirst { it.id == id })

    @Test fun `sliders drive the running rack, the badge counts, reset clears, header folds`() {
        val (screen, _) = micOn(500)
        assertFalse(screen.view<View>(R.id.fxBody).isShown)
        screen.view<View>(R.id.fxHeader).performClick()
        idle()
        assertTrue(screen.view<View>(R.id.fxBody).isShown)
        assertEquals(180f, screen.view<View>(R.id.fxChevron).rotation)
        assertTrue(app.prefs().getBoolean(MicupApp.KEY_FX_EXPANDED, false))
        assertEquals(FxRack.specs.map { it.name },
            FxRack.specs.indices.map { screen.row(FxRack.specs[it].id).findViewById<TextView>(R.id.fxName).text.toString() })

        screen.row("boost").findViewById<Slider>(R.id.fxSlider).slideTo(50f)
        assertEquals(50, FxRack.get("boost"))
        assertEquals(50, app.prefs().getInt(MicupApp.fxKey("boost"), 0))
        assertEquals("50", screen.row("boost").findViewById<TextView>(R.id.fxValue).text.toString())
        assertEquals("1 on", screen.view<TextView>(R.id.fxBadge).text.toString())
        listen()
        assertTrue(peak(listen()) > 425 * 5)

        screen.row("delay").findViewById<Slider>(R.id.fxSlider).slideTo(100f)
        assertEquals("2 on", screen.view<TextView>(R.id.fxBadge).text.toString())
        listen(SAMPLE_HALF_SECOND)
        mic = { 0 }
        assertTrue("the echo outlasts the tone", peak(listen(2048)) > 1000)

        screen.view<View>(R.id.fxReset).performClick()
        idle()
        assertEquals(0, FxRack.activeCount())
        assertEquals(0, app.prefs().getInt(MicupApp.fxKey("boost"), -1))
        assertEquals(0f, screen.row("boost").findViewById<Slider>(R.id.fxSlider).value)
        assertFalse(screen.view<View>(R.id.fxBadge).isShown)
        mic = tone(500)
        listen()
        assertEquals(425.0, peak(listen()).toDouble(), 30.0)

        screen.view<View>(R.id.fxHeader).performClick()
        assertFalse(screen.view<View>(R.id.fxBody).isShown)
        assertFalse(app.prefs().getBoolean(MicupApp.KEY_FX_EXPANDED, true))
    }

    @Test fun `the brand line opens the brand page, or says there is no browser`() {
        val screen = launch().get()
        screen.view<View>(R.id.fxBrand).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse(app.getString(R.string.fx_brand_url)), opened.data)

        shadowOf(app).checkActivities(true)
        screen.view<View>(R.id.fxBrand).performClick()
        idle()
        assertTrue(shows(screen.window.decorView, app.getString(R.string.no_browser)))
    }

    @Test fun `rack rules - clamping, unknown ids, untouched when off, makeup trim`() {
        FxRack.set("boost", 150)
        assertEquals(100, FxRack.get("boost"))
        FxRack.set("boost", -5)
        assertEquals(0, FxRack.get("boost"))
        FxRack.set("nope", 50)
        assertEquals(0, FxRack.get("nope"))

        FxRack.clear()
        val signal = FloatArray(512) { (it % 50) / 100f - 0.25f }
        val buf = signal.copyOf()
        FxRack.processInput(buf, buf.size)
        FxRack.process(buf, buf.size)
        assertArrayEquals(signal, buf, 0f)

        // A quiet signal stays under the compressor's threshold: its makeup of 2 is trimmed by 1 / 1.8.
        FxRack.set("comp", 100)
        FxRack.reset()
        val quiet = FloatArray(512) { 0.01f }
        FxRack.process(quiet, quiet.size)
        assertEquals(0.01f * 2f / 1.8f, quiet.last(), 0.0005f)
        FxRack.clear()
    }

    private companion object {
        const val SAMPLE_HALF_SECOND = 24000
    }
}

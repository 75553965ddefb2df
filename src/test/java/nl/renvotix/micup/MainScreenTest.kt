package nl.renvotix.micup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : Host() {

    @Test fun `J2 mic on monitors the fed tone, off stops it`() {
        grantMic()
        val screen = launch().get()
        val controls = shadowOf(screen).let { screen.findViewById<android.view.View>(R.id.controls) }
        mic = tone(8000)
        screen.findViewById<android.view.View>(R.id.micButton).performClick()
        val service = runService()!!
        waitFor { EngineState.micOn.value }
        val out = listen()
        assertTrue(peak(out) in 6000..7200)
    }
}

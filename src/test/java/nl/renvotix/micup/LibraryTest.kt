package nl.renvotix.micup

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File
import java.time.Duration
import nl.renvotix.micup.audio.EffectCatalog
import nl.renvotix.micup.audio.SAMPLE_RATE
import nl.renvotix.micup.audio.WavWriter
import nl.renvotix.micup.data.RecordingsRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource

class LibraryTest : Host() {

    /** A take as the recorder writes it: [seconds] of silence, modified at [modified]. */
    private fun take(name: String, seconds: Int, modified: Long): File {
        val writer = WavWriter(File(RecordingsRepo.directory(app), "$name.wav"))
        writer.write(ShortArray(SAMPLE_RATE * seconds), SAMPLE_RATE * seconds)
        return writer.close().also { it.setLastModified(modified) }
    }

    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun menu(list: RecyclerView, row: Int, item: Int) {
        list.row(row).findViewById<View>(R.id.menuButton).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    private fun rename(screen: MainActivity, list: RecyclerView, row: Int, name: String) {
        menu(list, row, 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.nameInput)!!.text = name
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test fun `the library lists, plays, renames, shares and deletes takes`() {
        val screen = launch().get()
        screen.view<ViewPager2>(R.id.pager).currentItem = 1
        idle()
        assertTrue(screen.view<View>(R.id.empty).isShown)

        val robot = take("Robot 2026-01-02 10.00.00", 2, 2_000_000_000_000)
        take("Mystery", 1, 1_000_000_000_000)
        EngineState.bumpLibrary()
        idle()
        val list = screen.view<RecyclerView>(R.id.list)
        assertFalse(screen.view<View>(R.id.empty).isShown)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.row(0)
        assertEquals("Robot 2026-01-02 10.00.00", first.text(R.id.title))
        assertEquals("🤖", first.text(R.id.badge))
        val spec = EffectCatalog.find("robot")
        assertEquals(listOf(spec.colorStart, spec.colorEnd),
            (first.findViewById<View>(R.id.badge).background as GradientDrawable).colors!!.toList())
        assertEquals("0:02  ·  188 KB  ·  " + RecordingsRepo.formatDate(2_000_000_000_000), first.text(R.id.meta))
        assertEquals("🎤", list.row(1).text(R.id.badge))

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(robot.absolutePath), ShadowMediaPlayer.MediaInfo(2000, 0))
        first.findViewById<View>(R.id.playButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val progress = list.row(0).findViewById<LinearProgressIndicator>(R.id.progress)
        assertTrue(progress.isShown)
        assertEquals(500.0, progress.progress.toDouble(), 60.0)
        assertEquals(R.drawable.ic_pause, shadowOf(list.row(0).findViewById<ImageButton>(R.id.playButton).drawable).createdFromResId)
        list.row(0).performClick()
        idle()
        assertEquals(R.drawable.ic_play, shadowOf(list.row(0).findViewById<ImageButton>(R.id.playButton).drawable).createdFromResId)
        list.row(0).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertFalse(list.row(0).findViewById<View>(R.id.progress).isShown)

        rename(screen, list, 0, "  Best: take?  ")
        assertTrue(File(robot.parentFile, "Best take.wav").exists())
        assertEquals("Best take", list.row(0).text(R.id.title))
        rename(screen, list, 0, "   ")
        assertTrue(shows(screen.window.decorView, "That name is not available"))
        rename(screen, list, 1, "Best take")
        assertTrue(File(robot.parentFile, "Mystery.wav").exists())

        menu(list, 0, 2)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("nl.renvotix.micup.fileprovider", uri.authority)
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("Best take.wav", it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
            assertEquals(File(robot.parentFile, "Best take.wav").length(), it.getLong(it.getColumnIndex(OpenableColumns.SIZE)))
        }

        menu(list, 1, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(File(robot.parentFile, "Mystery.wav").exists())
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test fun `repo rules - sanitise, the effect in a name, header-only takes`() {
        assertEquals("a b c", RecordingsRepo.sanitise("  a/\\\\ b:*?\"<>|   c "))
        assertEquals(80, RecordingsRepo.sanitise("x".repeat(100)).length)

        val dir = RecordingsRepo.directory(app)
        assertEquals("Chipmunk", RecordingsRepo.toRecording(File(dir, "chipmunk 1.wav")).effectName)
        assertEquals(null, RecordingsRepo.toRecording(File(dir, "Chipmunky.wav")).effectName)

        val shell = WavWriter(File(dir, "Clean empty.wav")).close()
        assertEquals(0L, RecordingsRepo.toRecording(shell).durationMs)
        assertTrue(RecordingsRepo.list(app).isEmpty())
    }
}

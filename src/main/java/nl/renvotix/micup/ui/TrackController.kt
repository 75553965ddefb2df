package nl.renvotix.micup.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.renvotix.micup.EngineState
import nl.renvotix.micup.MicupApp
import nl.renvotix.micup.R
import nl.renvotix.micup.prefs
import nl.renvotix.micup.audio.TrackDecoder
import nl.renvotix.micup.audio.TrackPlayer
import nl.renvotix.micup.databinding.DialogTrackSettingsBinding
import nl.renvotix.micup.databinding.ViewTrackBarBinding
import java.util.Locale

/**
 * Owns the active screen's backing-track UI: the SAF picker launcher, the bar's transport
 * row, and the settings dialog (sync / volume / mix).
 *
 * Playback itself lives in [nl.renvotix.micup.audio.TrackPlayer]; this class only drives
 * the UI for the screen it is attached to.
 */
class TrackController(
    private val activity: AppCompatActivity,
    private val binding: ViewTrackBarBinding,
    /** Runs the given action once the engine is running (play press with no engine running). */
    private val ensureEngineRunning: (then: () -> Unit) -> Unit
) {
    private lateinit var picker: ActivityResultLauncher<Intent>
    private var decoding = false

    /**
     * Bound to the main looper, so every tick touches views on the UI thread.
     */
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // Always re-arm; stopped only by detach().
            refreshTransport()
            ticker.postDelayed(this, TICK_MS)
        }
    }

    /** Wire the transport controls and restore any persisted track/settings. */
    fun attach() {
        binding.trackPlay.setOnClickListener { onPlayPressed() }
        binding.trackSelect.setOnClickListener { pick() }
        binding.trackSettings.setOnClickListener { showSettings() }
        binding.trackSeek.addOnChangeListener { _, value, fromUser ->
            if (fromUser && TrackPlayer.hasTrack) {
                // The slider runs 0–1000 (per mille of the track); multiplying before dividing
                // keeps precision in Long, e.g. 500 × 180000 / 1000 = 90000 ms.
                TrackPlayer.seekToMs(value.toLong() * TrackPlayer.durationMs / 1000L)
            }
        }
        // Hold a drag: the ticker must not snap the thumb mid-scrub
        // (Material Slider exposes no "touch started" event). Always defer to the
        // slider's own handling.
        binding.trackSeek.setOnTouchListener { v, e ->
            seekHeld = e.actionMasked == MotionEvent.ACTION_DOWN ||
                e.actionMasked == MotionEvent.ACTION_MOVE
            // Returns the slider's own result, so the drag itself still works.
            v.onTouchEvent(e)
        }
        restoreSaved()
        refreshTransport()
        ticker.post(tick)
    }

    /**
     * Removes every pending tick, which ends the self-re-arming loop.
     */
    fun detach() = ticker.removeCallbacks(tick)

    /** Restore saved volume/mix/sync, and remap a previously selected track whose decoded
     * cache is still on disk. Failures while remapping are ignored. */
    private fun restoreSaved() {
        val prefs = activity.prefs()
        TrackPlayer.syncOffsetMs = prefs.getInt(MicupApp.KEY_SYNC_MS, 120)
        // Volume is stored as a whole percent, e.g. 80 becomes 0.8f.
        TrackPlayer.volume = prefs.getInt(MicupApp.KEY_TRACK_VOLUME, 80) / 100f
        TrackPlayer.mixIntoRecording = prefs.getBoolean(MicupApp.KEY_TRACK_MIX, true)
        val uriString = prefs.getString(MicupApp.KEY_TRACK_URI, null) ?: return
        val title = prefs.getString(MicupApp.KEY_TRACK_TITLE, null) ?: "Backing track"
        val uri = Uri.parse(uriString)
        val cache = TrackDecoder.cacheFileFor(activity, uri)
        // A cache under 4 bytes counts as absent, and nothing is loaded.
        if (!cache.exists() || cache.length() < 4) return
        runCatching {
            val (buffer, samples) = TrackDecoder.map(cache)
            TrackPlayer.load(buffer, samples, title)
        }
    }

    /** Must be called from the hosting Activity's onCreate (registration is lifecycle-bound). */
    fun registerPicker() {
        picker = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
                if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
                val data = result.data ?: return@registerForActivityResult
                val uri = data.data ?: return@registerForActivityResult
                // Best effort: restores remap the cache and never touch the uri again,
                // so a provider denying the grant must not hide an otherwise loadable file.
                runCatching {
                    activity.contentResolver.takePersistableUriPermission(
                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                load(uri)
            }
    }

    private fun pick() {
        if (decoding) return
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("audio/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // launch() throws when no app handles ACTION_OPEN_DOCUMENT; that case shows a message
        // instead of crashing.
        if (runCatching { picker.launch(intent) }.isFailure) {
            toast(activity.getString(R.string.track_no_picker))
        }
    }

    private fun load(uri: Uri) {
        val title = displayName(uri)
        val cache = TrackDecoder.cacheFileFor(activity, uri)
        // While set, pick() is a no-op and refreshTransport() keeps the decoding label.
        decoding = true
        binding.trackTitle.text = activity.getString(R.string.track_decoding)
        binding.trackSelect.isEnabled = false
        activity.lifecycleScope.launch {
            val outcome = withContext(Dispatchers.IO) {
                runCatching {
                    // Same uri ⇒ the cache already holds this decode: skip the re-decode.
                    val frames = if (cache.exists() && cache.length() > 4) {
                        (cache.length() / 2L).toInt()
                    } else {
                        // Runs on the IO dispatcher; the progress callback is ignored.
                        TrackDecoder.decode(activity, uri, cache) { _ -> }
                    }
                    // Never trust the decoder's count on its own; clamp to what map() sees.
                    val (buffer, mapped) = TrackDecoder.map(cache)
                    // The smaller of the two counts is used, so the player never reads past the
                    // mapped buffer.
                    buffer to minOf(frames, mapped)
                }
            }
            // Cleared before either branch so its refreshTransport() shows the track or "none"
            // rather than the decoding label.
            decoding = false
            binding.trackSelect.isEnabled = true
            outcome.onSuccess { (buffer, num) ->
                TrackPlayer.load(buffer, num, title)
                // The uri and title are persisted only after a successful load, so restoreSaved()
                // never remaps a failed pick.
                activity.prefs().edit().putString(MicupApp.KEY_TRACK_URI, uri.toString()).putString(MicupApp.KEY_TRACK_TITLE, title).apply()
                refreshTransport()
            }
            outcome.onFailure { error ->
                runCatching { cache.delete() } // a partial decode must not become the cache-hit
                // Any previously loaded track is dropped too, leaving the player with no track.
                TrackPlayer.unload()
                refreshTransport()
                val message = when (error) {
                    is TrackDecoder.TooLongException ->
                        activity.getString(R.string.track_too_long, error.minutes)
                    is TrackDecoder.NoAudioException ->
                        activity.getString(R.string.track_no_audio)
                    else -> activity.getString(R.string.track_failed)
                }
                toast(message)
            }
        }
    }

    private fun displayName(uri: Uri): String {
        runCatching {
            activity.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (col >= 0 && c.moveToFirst()) {
                    // Drops the extension, e.g. "song.mp3" becomes "song"; a name with no dot is
                    // kept whole.
                    return c.getString(col).substringBeforeLast('.')
                }
            }
        }
        // Reached when the query fails, returns no cursor or has no display-name column.
        return uri.lastPathSegment?.substringAfterLast('/') ?: "Backing track"
    }

    private fun onPlayPressed() {
        if (!TrackPlayer.hasTrack) return pick() // a play button with nothing loaded picks
        if (TrackPlayer.isPlaying) {
            TrackPlayer.pause()
            refreshTransport()
        } else {
            // Play is deferred until the engine runs; pause needs no engine.
            ensureEngineRunning {
                TrackPlayer.play()
                refreshTransport()
            }
        }
    }

    /** Whether the user is dragging the seek bar right now; the ticker must not sync
     * the thumb then. */
    private var seekHeld = false

    /** Refresh play label, a11y text, time readout and seek position. Cheap; ticker-driven. */
    fun refreshTransport() {
        val hasTrack = TrackPlayer.hasTrack
        binding.trackTitle.text = when {
            decoding -> activity.getString(R.string.track_decoding)
            hasTrack -> TrackPlayer.title
            else -> activity.getString(R.string.track_none)
        }
        binding.trackSelect.setText(if (hasTrack) R.string.track_change else R.string.track_select)
        binding.trackTime.isVisible = hasTrack
        binding.trackSeek.isVisible = hasTrack
        binding.trackSettings.isVisible = hasTrack
        binding.trackPlay.setImageResource(
            if (TrackPlayer.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        )
        binding.trackPlay.contentDescription = activity.getString(
            if (TrackPlayer.isPlaying) R.string.track_pause else R.string.track_play
        )
        if (!hasTrack) return
        val posMs = TrackPlayer.positionMs
        val durMs = TrackPlayer.durationMs
        binding.trackTime.text = "${clock(posMs)} / ${clock(durMs)}"
        if (!seekHeld && durMs > 0) { // never fight a seek drag in progress
            // Maps position onto the 0–1000 slider scale, e.g. 45000 × 1000 / 180000 = 250; the
            // clamp covers a position reported past the duration.
            val seek = (posMs * 1000L / durMs).toFloat().coerceIn(0f, 1000f)
            // Writes only on change, so an unchanged tick does not fire the slider's change
            // listener.
            if (binding.trackSeek.value != seek) binding.trackSeek.value = seek
        }
    }

    private fun showSettings() {
        val d = DialogTrackSettingsBinding.inflate(LayoutInflater.from(activity))
        // Clamped to 0–500 because a Material Slider rejects a value outside its range.
        d.syncSlider.value = TrackPlayer.syncOffsetMs.toFloat().coerceIn(0f, 500f)
        d.syncValue.text = "${TrackPlayer.syncOffsetMs} ms"
        d.syncSlider.addOnChangeListener { _, v, _ ->
            d.syncValue.text = "${v.toInt()} ms"
            TrackPlayer.syncOffsetMs = v.toInt() // live: affects a track already playing
        }
        // The engine's measured round-trip; tapping it snaps the sync slider to that value.
        val rt = EngineState.roundTripEstimateMs.value
        d.syncAuto.text = activity.getString(R.string.sync_auto, rt)
        // The same 0–500 clamp applies, so a larger round-trip snaps to 500.
        d.syncAuto.setOnClickListener { d.syncSlider.value = rt.toFloat().coerceIn(0f, 500f) }

        // Converts the 0–1 volume to percent, e.g. 0.8 → 80, clamped to the slider's 0–100.
        d.trackVolumeSlider.value = Math.round(TrackPlayer.volume * 100).toFloat().coerceIn(0f, 100f)
        d.trackVolumeValue.text = Math.round(TrackPlayer.volume * 100).toString()
        d.trackVolumeSlider.addOnChangeListener { _, v, _ ->
            d.trackVolumeValue.text = v.toInt().toString()
            TrackPlayer.volume = v / 100f
        }
        d.trackMixSwitch.isChecked = TrackPlayer.mixIntoRecording
        d.trackMixSwitch.setOnCheckedChangeListener { _, on ->
            TrackPlayer.mixIntoRecording = on
        }

        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.track_settings)
            .setView(d.root)
            .setPositiveButton(android.R.string.ok, null)
            // Persist on any dismissal (OK, scrim tap, back); the sliders already apply
            // live into the player.
            .setOnDismissListener { saveSettings() }
            .show()
    }

    /** Persist the track's sync, volume and mix settings to prefs. */
    fun saveSettings() {
        // Also runs on every settings-dialog dismissal; apply() writes asynchronously.
        activity.prefs().edit()
            .putInt(MicupApp.KEY_SYNC_MS, TrackPlayer.syncOffsetMs)
            .putInt(MicupApp.KEY_TRACK_VOLUME, Math.round(TrackPlayer.volume * 100))
            .putBoolean(MicupApp.KEY_TRACK_MIX, TrackPlayer.mixIntoRecording)
            .apply()
    }

    private fun toast(message: String) =
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()

    private fun clock(ms: Long): String {
        val s = ms / 1000
        // Locale.US keeps ASCII digits; minutes never roll into hours, e.g. 3725000 ms → "62:05",
        // 125000 ms → "2:05".
        return "%d:%02d".format(Locale.US, s / 60, s % 60)
    }

    private companion object {
        const val TICK_MS = 200L
    }
}

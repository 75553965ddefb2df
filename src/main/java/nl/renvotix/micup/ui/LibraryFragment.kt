/*
 * Lists saved recordings and lets the user play them one at a time, or rename, share and delete
 * them. reload rebuilds the list on every resume and whenever EngineState.libraryRevision emits
 * while the view is started. Playback state is one MediaPlayer plus playingPath. While audio
 * plays, a main-thread Handler reposts tick every 80 ms to push progress to the adapter.
 * stopPlayback is the shared teardown, used on completion, pause, view teardown, and before the
 * playing file is renamed or deleted.
 */
package nl.renvotix.micup.ui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import nl.renvotix.micup.EngineState
import nl.renvotix.micup.R
import nl.renvotix.micup.data.Recording
import nl.renvotix.micup.data.RecordingsRepo
import nl.renvotix.micup.databinding.DialogRenameBinding
import nl.renvotix.micup.databinding.FragmentLibraryBinding

/** The local recording library: play, rename, share and delete saved takes. */
class LibraryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentLibraryBinding? = null
    private val binding get() = _binding!!

    private lateinit var adapter: RecordingAdapter

    /**
     * player and playingPath are set together after a successful start and cleared together in
     * stopPlayback; the path identifies the row.
     */
    private var player: MediaPlayer? = null
    private var playingPath: String? = null
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // The loop ends by itself: with no player it returns, and it reposts only while audio
            // is playing.
            val p = player ?: return
            if (p.isPlaying) {
                // Example: position 1500 ms of 6000 ms gives 0.25; coerceAtLeast(1) keeps a zero
                // or negative duration from being a divisor.
                val frac = p.currentPosition.toFloat() /
                    p.duration.coerceAtLeast(1)
                adapter.setPlayback(playingPath, frac)
                ticker.postDelayed(this, 80L)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = RecordingAdapter(
            onPlayToggle = ::togglePlayback,
            onMenu = { rec, anchor -> showMenu(rec, anchor) },
        )
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts on return, so
            // each revision seen while visible reloads the list.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                EngineState.libraryRevision.collectLatest { reload() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    private fun reload() {
        // Also hides or shows the empty view, and stops playback if the playing file is no longer
        // listed.
        val items = RecordingsRepo.list(requireContext())
        adapter.submit(items)
        binding.empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Stop playback if the playing file is no longer in the list.
        playingPath?.let { path ->
            if (items.none { it.file.absolutePath == path }) stopPlayback()
        }
    }

    // --- Playback --------------------------------------------------------

    private fun togglePlayback(rec: Recording) {
        val path = rec.file.absolutePath
        // Pause or resume the current one.
        if (playingPath == path) {
            val p = player
            // A paused take keeps playingPath, so tapping it again takes the else branch and
            // resumes.
            if (p != null && p.isPlaying) {
                p.pause()
                ticker.removeCallbacks(tick)
                adapter.setPlaying(null)
            } else {
                // Resuming restarts the tick loop that pause removed.
                p?.start()
                adapter.setPlaying(path)
                ticker.post(tick)
            }
            return
        }
        // Start a fresh take.
        stopPlayback()
        val mp = MediaPlayer()
        try {
            mp.setDataSource(rec.file.absolutePath)
            // prepare blocks until ready; any failure here releases mp, and state stays cleared
            // from stopPlayback.
            mp.prepare()
            // On completion the row and progress reset to idle.
            mp.setOnCompletionListener { stopPlayback() }
            mp.start()
        } catch (e: Exception) {
            mp.release()
            Snackbar.make(binding.root, "Could not play this recording", Snackbar.LENGTH_SHORT).show()
            return
        }
        // State is recorded only after start succeeded.
        player = mp
        playingPath = path
        adapter.setPlaying(path)
        ticker.post(tick)
    }

    private fun stopPlayback() {
        ticker.removeCallbacks(tick)
        player?.let {
            // stop can throw in some player states; the failure is ignored so release still runs.
            runCatching { it.stop() }
            it.release()
        }
        player = null
        playingPath = null
        adapter.setPlaying(null)
        adapter.setPlayback(null, 0f)
    }

    // --- Item actions ----------------------------------------------------

    private fun showMenu(rec: Recording, anchor: View) {
        val menu = PopupMenu(requireContext(), anchor)
        // Item ids 1 to 3 must match the when branches below.
        menu.menu.add(0, 1, 0, R.string.action_rename)
        menu.menu.add(0, 2, 1, R.string.action_share)
        menu.menu.add(0, 3, 2, R.string.action_delete)
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                1 -> renameDialog(rec)
                2 -> share(rec)
                3 -> deleteDialog(rec)
            }
            true
        }
        menu.show()
    }

    private fun renameDialog(rec: Recording) {
        val dialogBinding = DialogRenameBinding.inflate(layoutInflater)
        dialogBinding.nameInput.setText(rec.title)
        // Puts the cursor after the current title.
        dialogBinding.nameInput.setSelection(rec.title.length)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.action_rename)
            .setView(dialogBinding.root)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val newName = dialogBinding.nameInput.text?.toString().orEmpty()
                // A null result from rename is treated as failure and the list is not reloaded.
                if (rec.file.absolutePath == playingPath) stopPlayback()
                if (RecordingsRepo.rename(rec, newName) == null) {
                    Snackbar.make(binding.root, "That name is not available", Snackbar.LENGTH_SHORT).show()
                } else reload()
            }
            .show()
    }

    private fun deleteDialog(rec: Recording) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.action_delete)
            .setMessage("Delete \"${rec.title}\"? This cannot be undone.")
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                if (rec.file.absolutePath == playingPath) stopPlayback()
                RecordingsRepo.delete(rec)
                reload()
            }
            .show()
    }

    private fun share(rec: Recording) {
        val ctx = requireContext()
        // The authority must match a FileProvider declared as packageName plus ".fileprovider";
        // getUriForFile throws for files outside its configured paths.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", rec.file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "audio/x-wav"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, rec.title)
            // Lets the receiving app read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, rec.title))
    }

    override fun onPause() {
        super.onPause()
        // Playback does not continue once the fragment leaves the foreground.
        stopPlayback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // stopPlayback uses the adapter, so it runs before the adapter is detached and the binding
        // dropped.
        stopPlayback()
        binding.list.adapter = null
        _binding = null
    }
}

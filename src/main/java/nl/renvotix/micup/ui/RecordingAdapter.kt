/*
 * Shows a list of recordings and marks the one whose file path equals the playing path with a
 * pause icon and a progress bar. The caller sets the list with submit, the playing file with
 * setPlaying and its position with setPlayback. The first two rebind every row. setPlayback stores
 * one progress fraction for the whole adapter and refreshes only the matching row, through a
 * payload that updates the progress bar alone.
 */
package nl.renvotix.micup.ui

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nl.renvotix.micup.R
import nl.renvotix.micup.data.Recording
import nl.renvotix.micup.data.RecordingsRepo
import nl.renvotix.micup.databinding.ItemRecordingBinding

class RecordingAdapter(
    private val onPlayToggle: (Recording) -> Unit,
    private val onMenu: (Recording, View) -> Unit,
) : RecyclerView.Adapter<RecordingAdapter.Holder>() {

    private var items: List<Recording> = emptyList()
    private var playingPath: String? = null
    /**
     * Expected as a 0 to 1 fraction, scaled by 1000 and clamped, so 0.25 shows 250 and 1.2 shows
     * 1000.
     */
    private var progress: Float = 0f

    /** Replaces the list. Uses a full rebind rather than a diff. */
    fun submit(list: List<Recording>) {
        items = list
        notifyDataSetChanged()
    }

    fun setPlaying(path: String?) {
        playingPath = path
        // Only clearing playback resets progress; switching to another path keeps the old fraction
        // until the next setPlayback.
        if (path == null) progress = 0f
        notifyDataSetChanged()
    }

    fun setPlayback(path: String?, fraction: Float) {
        progress = fraction
        val index = items.indexOfFirst { it.file.absolutePath == path }
        // If no item has this path, the fraction is still stored but no row is refreshed.
        if (index >= 0) notifyItemChanged(index, PAYLOAD_PROGRESS)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemRecordingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    /** Fast path for playback ticks: only update the progress bar, skip rebinding the whole row. */
    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_PROGRESS)) {
            holder.binding.progress.progress = (progress * 1000f).toInt().coerceIn(0, 1000)
        } else {
            // Any other payload, or none, falls back to the full bind below.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val b = holder.binding
        val playing = item.file.absolutePath == playingPath

        b.badge.text = item.emoji
        b.badge.background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR, intArrayOf(item.colorStart, item.colorEnd),
        ).apply { shape = GradientDrawable.OVAL }
        b.title.text = item.title
        b.meta.text = listOf(
            RecordingsRepo.formatDuration(item.durationMs),
            RecordingsRepo.formatSize(item.sizeBytes),
            RecordingsRepo.formatDate(item.modified),
        ).joinToString("  ·  ")
        b.playButton.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
        b.progress.visibility = if (playing) View.VISIBLE else View.GONE
        // Rows are recycled, so rows that are not playing reset their bar to 0.
        b.progress.progress = if (playing) (progress * 1000f).toInt().coerceIn(0, 1000) else 0

        // Listeners are set on every bind so they capture this position's item, not the item a
        // recycled row showed before.
        b.playButton.setOnClickListener { onPlayToggle(item) }
        b.root.setOnClickListener { onPlayToggle(item) } // tap the row to play too
        b.menuButton.setOnClickListener { onMenu(item, b.menuButton) }
    }

    class Holder(val binding: ItemRecordingBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val PAYLOAD_PROGRESS = "progress"
    }
}

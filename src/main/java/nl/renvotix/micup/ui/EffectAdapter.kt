/*
 * Renders each EffectSpec as a card with a top-left to bottom-right two-colour gradient and
 * reports taps through onPick. At most one card is highlighted, tracked by id rather than
 * position. setSelected redraws only the rows that gain or lose the highlight, and
 * onBindViewHolder sets the check mark, opacity and stroke from that id.
 */
package nl.renvotix.micup.ui

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import nl.renvotix.micup.R
import nl.renvotix.micup.audio.EffectSpec
import nl.renvotix.micup.databinding.ItemEffectBinding

/** Adapter for the effect browser grid. */
class EffectAdapter(
    private val items: List<EffectSpec>,
    private val onPick: (EffectSpec) -> Unit,
) : RecyclerView.Adapter<EffectAdapter.Holder>() {

    /**
     * Null until the first setSelected call, so no card is highlighted at first.
     */
    private var selectedId: String? = null

    fun setSelected(id: String) {
        if (selectedId == id) return
        // Both indexes are found before selectedId is overwritten, so the old row can still be
        // located; an id missing from items gives -1 and that row is skipped.
        val old = items.indexOfFirst { it.id == selectedId }
        val new = items.indexOfFirst { it.id == id }
        selectedId = id
        if (old >= 0) notifyItemChanged(old)
        if (new >= 0) notifyItemChanged(new)
    }

    class Holder(val binding: ItemEffectBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemEffectBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val spec = items[position]
        val selected = spec.id == selectedId
        with(holder.binding) {
            emoji.setText(spec.emoji)
            name.setText(spec.name)
            tagline.setText(spec.tagline)
            gradient.background = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(spec.colorStart, spec.colorEnd),
            )
            check.visibility = if (selected) View.VISIBLE else View.GONE
            card.alpha = if (selected) 1f else 0.72f
            // Example: 2.5 at density 3.0 gives 7 px, and at density 1.5 gives 3 px because toInt
            // truncates 3.75.
            card.strokeWidth = if (selected) dp(card.resources.displayMetrics.density, 2.5f) else 0
            card.strokeColor = ContextCompat.getColor(root.context, R.color.text_primary)
            // Set again on every bind so a recycled holder reports the spec it now shows.
            root.setOnClickListener { onPick(spec) }
        }
    }

    private fun dp(density: Float, v: Float): Int = (v * density).toInt()
}

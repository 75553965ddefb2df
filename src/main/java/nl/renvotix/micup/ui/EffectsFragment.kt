/*
 * Shows the effect catalog in a two-column grid and keeps its highlight in step with
 * EngineState.effectId, collected while the view is at least STARTED. A tap goes to select, which
 * hands the id to EngineState, to MicService and to prefs. The grid itself changes only through
 * the collector, never straight from the tap. The binding exists only between onCreateView and
 * onDestroyView.
 */
package nl.renvotix.micup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import nl.renvotix.micup.EngineState
import nl.renvotix.micup.MicService
import nl.renvotix.micup.MicupApp
import nl.renvotix.micup.prefs
import nl.renvotix.micup.audio.EffectCatalog
import nl.renvotix.micup.audio.EffectSpec
import nl.renvotix.micup.databinding.FragmentEffectsBinding

/**
 * Effect browser. The grid of the effects; choosing one sets it for
 * BOTH the in-app monitor (via [EngineState]) AND the global insert (via the service).
 * Selection persists to prefs.
 */
class EffectsFragment : Fragment() {

    private var _binding: FragmentEffectsBinding? = null
    /**
     * Throws if read outside that window, such as from a callback arriving after onDestroyView.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: EffectAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEffectsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = EffectAdapter(EffectCatalog.all) { spec -> select(spec) }
        binding.grid.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.grid.adapter = adapter
        binding.grid.setHasFixedSize(true)

        // Reflect the current choice.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so the highlight is applied
            // again after the view comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // setSelected returns early when the id is unchanged, so a repeated value causes
                // no redraw.
                EngineState.effectId.collectLatest { adapter.setSelected(it) }
            }
        }
    }

    private fun select(spec: EffectSpec) {
        // No adapter call here; the highlight follows once the collector above receives the new
        // id.
        EngineState.setEffect(spec.id)
        MicService.setEffect(requireContext(), spec.id)
        // apply saves in the background, so the id is not on disk when this method returns.
        requireContext().prefs().edit().putString(MicupApp.KEY_EFFECT, spec.id).apply()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter lets the RecyclerView release its holders before the binding is
        // dropped.
        binding.grid.adapter = null
        _binding = null
    }
}

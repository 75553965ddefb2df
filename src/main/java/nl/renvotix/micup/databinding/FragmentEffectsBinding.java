/*
 * Binds the effects screen layout, rooted at a LinearLayout, to its RecyclerView grid and its hint
 * text. inflate creates the layout and passes its root to bind. bind looks up grid, then hint, and
 * returns the holder only when both exist; otherwise a NullPointerException names the first id not
 * found.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.renvotix.micup.R;

public final class FragmentEffectsBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * Only the view reference is held; this class sets no adapter or layout manager on the grid.
     */
    public final RecyclerView grid;
    public final TextView hint;

    private FragmentEffectsBinding(
            LinearLayout rootView,
            RecyclerView grid,
            TextView hint) {
        this.rootView = rootView;
        this.grid = grid;
        this.hint = hint;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentEffectsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentEffectsBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_effects, parent, false);
        // The root is added after inflation with attachToRoot false, so parent must be non-null
        // whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentEffectsBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.grid;
            RecyclerView grid = ViewBindings.findChildViewById(rootView, id);
            if (grid == null) {
                break missingId;
            }

            id = R.id.hint;
            TextView hint = ViewBindings.findChildViewById(rootView, id);
            if (hint == null) {
                break missingId;
            }

            return new FragmentEffectsBinding((LinearLayout) rootView, grid, hint);
        }
        // Example: a layout lacking hint passes the grid lookup and leaves id at R.id.hint, so the
        // message ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

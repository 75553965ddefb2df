/*
 * Binds the library screen layout, rooted at a FrameLayout, to an empty-state container and a
 * RecyclerView list. inflate creates the layout and hands its root to bind. bind looks up empty,
 * then list, and constructs the holder only when both are found. The first missing id is reported
 * through a NullPointerException carrying its resource name.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.renvotix.micup.R;

public final class FragmentLibraryBinding implements ViewBinding {

    private final FrameLayout rootView;

    /**
     * Both empty and list are always bound, and this class sets no visibility on either view.
     */
    public final LinearLayout empty;
    public final RecyclerView list;

    private FragmentLibraryBinding(
            FrameLayout rootView,
            LinearLayout empty,
            RecyclerView list) {
        this.rootView = rootView;
        this.empty = empty;
        this.list = list;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with a null parent and attachToParent false.
     */
    public static FragmentLibraryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentLibraryBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentLibraryBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.empty;
            LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // Reached only when both lookups succeed. The cast throws ClassCastException if the
            // top element is not a FrameLayout.
            return new FragmentLibraryBinding((FrameLayout) rootView, empty, list);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

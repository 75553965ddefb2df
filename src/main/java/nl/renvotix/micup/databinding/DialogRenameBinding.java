/*
 * Binds the rename dialog layout, whose root is a TextInputLayout, to its single text field.
 * inflate creates the layout and passes the root to bind. bind looks up nameInput below that root
 * and either returns a holder for both or throws a NullPointerException naming the missing id.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import nl.renvotix.micup.R;

public final class DialogRenameBinding implements ViewBinding {

    private final TextInputLayout rootView;

    public final TextInputEditText nameInput;

    private DialogRenameBinding(
            TextInputLayout rootView,
            TextInputEditText nameInput) {
        this.rootView = rootView;
        this.nameInput = nameInput;
    }

    @Override
    public TextInputLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching, so the caller decides where the root is
     * shown.
     */
    public static DialogRenameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogRenameBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false. Because the root is added with addView below, parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_rename, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogRenameBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.nameInput;
            TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a TextInputLayout; otherwise it
            // throws ClassCastException.
            return new DialogRenameBinding((TextInputLayout) rootView, nameInput);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

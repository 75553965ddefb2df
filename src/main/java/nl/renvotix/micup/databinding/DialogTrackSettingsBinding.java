/*
 * Binds the track settings dialog, rooted at a ScrollView, to typed fields for its two sliders,
 * their value labels, the mix switch and the automatic sync label. inflate creates the layout and
 * hands the root to bind. bind looks up six ids in a fixed order and constructs the holder only if
 * all of them are present. Lookup stops at the first missing view, and a NullPointerException
 * carries that view's resource name, so a partially filled binding is never returned.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

import nl.renvotix.micup.R;

public final class DialogTrackSettingsBinding implements ViewBinding {

    private final ScrollView rootView;

    public final TextView syncAuto;
    /**
     * Only the view references are held here; this class sets no slider ranges, steps or
     * listeners.
     */
    public final Slider syncSlider;
    public final TextView syncValue;
    public final MaterialSwitch trackMixSwitch;
    public final Slider trackVolumeSlider;
    public final TextView trackVolumeValue;

    private DialogTrackSettingsBinding(
            ScrollView rootView,
            TextView syncAuto,
            Slider syncSlider,
            TextView syncValue,
            MaterialSwitch trackMixSwitch,
            Slider trackVolumeSlider,
            TextView trackVolumeValue) {
        this.rootView = rootView;
        this.syncAuto = syncAuto;
        this.syncSlider = syncSlider;
        this.syncValue = syncValue;
        this.trackMixSwitch = trackMixSwitch;
        this.trackVolumeSlider = trackVolumeSlider;
        this.trackVolumeValue = trackVolumeValue;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static DialogTrackSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because the root is inflated with
     * attachToRoot false and only then added to parent.
     */
    public static DialogTrackSettingsBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_track_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogTrackSettingsBinding bind(View rootView) {
        int id;
        // Each lookup assigns id first, so when the block is left early id names the failing view.
        // For example, if trackMixSwitch is missing, the three sync views have already been found
        // and the message names trackMixSwitch.
        missingId:
        {
            id = R.id.syncAuto;
            TextView syncAuto = ViewBindings.findChildViewById(rootView, id);
            if (syncAuto == null) {
                break missingId;
            }

            id = R.id.syncSlider;
            Slider syncSlider = ViewBindings.findChildViewById(rootView, id);
            if (syncSlider == null) {
                break missingId;
            }

            id = R.id.syncValue;
            TextView syncValue = ViewBindings.findChildViewById(rootView, id);
            if (syncValue == null) {
                break missingId;
            }

            id = R.id.trackMixSwitch;
            MaterialSwitch trackMixSwitch = ViewBindings.findChildViewById(rootView, id);
            if (trackMixSwitch == null) {
                break missingId;
            }

            id = R.id.trackVolumeSlider;
            Slider trackVolumeSlider = ViewBindings.findChildViewById(rootView, id);
            if (trackVolumeSlider == null) {
                break missingId;
            }

            id = R.id.trackVolumeValue;
            TextView trackVolumeValue = ViewBindings.findChildViewById(rootView, id);
            if (trackVolumeValue == null) {
                break missingId;
            }

            // The cast to ScrollView throws ClassCastException if the layout's top element is
            // another type.
            return new DialogTrackSettingsBinding(
                    (ScrollView) rootView,
                    syncAuto,
                    syncSlider,
                    syncValue,
                    trackMixSwitch,
                    trackVolumeSlider,
                    trackVolumeValue);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

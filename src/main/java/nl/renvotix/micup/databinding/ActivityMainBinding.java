/*
 * Binds the main screen layout to typed fields, so callers reach its views without repeated
 * lookups. inflate creates the layout and hands its root to bind. bind looks up fourteen child
 * views by id in a fixed order, wraps the controls and trackBar views in their own binding types,
 * and builds a holder of final fields. The first id with no matching view stops the lookups and
 * raises a NullPointerException naming that id, so a caller gets either every field filled or no
 * binding at all.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import nl.renvotix.micup.R;

public final class ActivityMainBinding implements ViewBinding {

    /**
     * Exposed through getRoot. bind casts the given root to LinearLayout, so a layout whose top
     * element is another type fails with ClassCastException rather than the missing-view error.
     */
    private final LinearLayout rootView;

    /**
     * Holds the nested binding for the controls view, not the view itself; reach the underlying
     * view through that binding.
     */
    public final ViewControlsBinding controls;
    public final TextView currentEffectChip;
    public final TextView fxBadge;
    public final LinearLayout fxBody;
    public final TextView fxBrand;
    public final ImageView fxChevron;
    public final LinearLayout fxHeader;
    public final LinearLayout fxPanel;
    public final TextView fxReset;
    public final ScrollView fxScroll;
    public final ImageView headerLogo;
    public final ViewPager2 pager;
    public final TabLayout tabs;
    /**
     * Like controls, this is a nested binding, built from the trackBar view during bind.
     */
    public final ViewTrackBarBinding trackBar;

    private ActivityMainBinding(
            LinearLayout rootView,
            ViewControlsBinding controls,
            TextView currentEffectChip,
            TextView fxBadge,
            LinearLayout fxBody,
            TextView fxBrand,
            ImageView fxChevron,
            LinearLayout fxHeader,
            LinearLayout fxPanel,
            TextView fxReset,
            ScrollView fxScroll,
            ImageView headerLogo,
            ViewPager2 pager,
            TabLayout tabs,
            ViewTrackBarBinding trackBar) {
        this.rootView = rootView;
        this.controls = controls;
        this.currentEffectChip = currentEffectChip;
        this.fxBadge = fxBadge;
        this.fxBody = fxBody;
        this.fxBrand = fxBrand;
        this.fxChevron = fxChevron;
        this.fxHeader = fxHeader;
        this.fxPanel = fxPanel;
        this.fxReset = fxReset;
        this.fxScroll = fxScroll;
        this.headerLogo = headerLogo;
        this.pager = pager;
        this.tabs = tabs;
        this.trackBar = trackBar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, leaving the caller to place the returned root.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attachToRoot false and, when asked, added to parent
     * afterwards. So parent must be non-null whenever attachToParent is true, or addView throws.
     * Passing a parent with false still lets the inflater use it for layout parameters.
     */
    public static ActivityMainBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error path below. id is
        // set before each lookup, so at the jump it still names the view that was missing.
        missingId:
        {
            id = R.id.controls;
            // findChildViewById searches below rootView, not rootView itself, and returns null
            // when nothing has this id.
            View controls = ViewBindings.findChildViewById(rootView, id);
            if (controls == null) {
                break missingId;
            }
            // The nested binding is built as soon as its view is found, before the remaining ids
            // are checked.
            ViewControlsBinding controlsBinding = ViewControlsBinding.bind(controls);

            id = R.id.currentEffectChip;
            TextView currentEffectChip = ViewBindings.findChildViewById(rootView, id);
            if (currentEffectChip == null) {
                break missingId;
            }

            id = R.id.fxBadge;
            TextView fxBadge = ViewBindings.findChildViewById(rootView, id);
            if (fxBadge == null) {
                break missingId;
            }

            id = R.id.fxBody;
            LinearLayout fxBody = ViewBindings.findChildViewById(rootView, id);
            if (fxBody == null) {
                break missingId;
            }

            id = R.id.fxBrand;
            TextView fxBrand = ViewBindings.findChildViewById(rootView, id);
            if (fxBrand == null) {
                break missingId;
            }

            id = R.id.fxChevron;
            ImageView fxChevron = ViewBindings.findChildViewById(rootView, id);
            if (fxChevron == null) {
                break missingId;
            }

            id = R.id.fxHeader;
            LinearLayout fxHeader = ViewBindings.findChildViewById(rootView, id);
            if (fxHeader == null) {
                break missingId;
            }

            id = R.id.fxPanel;
            LinearLayout fxPanel = ViewBindings.findChildViewById(rootView, id);
            if (fxPanel == null) {
                break missingId;
            }

            id = R.id.fxReset;
            TextView fxReset = ViewBindings.findChildViewById(rootView, id);
            if (fxReset == null) {
                break missingId;
            }

            id = R.id.fxScroll;
            ScrollView fxScroll = ViewBindings.findChildViewById(rootView, id);
            if (fxScroll == null) {
                break missingId;
            }

            id = R.id.headerLogo;
            ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
            if (headerLogo == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.trackBar;
            View trackBar = ViewBindings.findChildViewById(rootView, id);
            if (trackBar == null) {
                break missingId;
            }
            ViewTrackBarBinding trackBarBinding = ViewTrackBarBinding.bind(trackBar);

            // Reached only when every lookup succeeded.
            return new ActivityMainBinding(
                    (LinearLayout) rootView,
                    controlsBinding,
                    currentEffectChip,
                    fxBadge,
                    fxBody,
                    fxBrand,
                    fxChevron,
                    fxHeader,
                    fxPanel,
                    fxReset,
                    fxScroll,
                    headerLogo,
                    pager,
                    tabs,
                    trackBarBinding);
        }
        // Example: if fxReset is absent, the lookups for controls through fxPanel pass. The jump
        // then happens with id equal to R.id.fxReset, and the message ends in its full resource
        // name, in the form package:id/fxReset.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the view_track_bar layout, a LinearLayout root with two image buttons, a slider and three
 * text views, to an object whose final fields point straight at those views. Either inflate method
 * creates the tree and then calls bind, which is the only place in this class that checks it. bind
 * looks each child up by id in a set order and throws a NullPointerException carrying the resource
 * name of the first one missing. When all six are present, it constructs the binding.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import nl.renvotix.micup.R;

public final class ViewTrackBarBinding implements ViewBinding {
  /**
   * This is the view that was passed to bind, kept only to be returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton trackPlay;

  @NonNull
  public final Slider trackSeek;

  @NonNull
  public final TextView trackSelect;

  @NonNull
  public final ImageButton trackSettings;

  @NonNull
  public final TextView trackTime;

  @NonNull
  public final TextView trackTitle;

  private ViewTrackBarBinding(@NonNull LinearLayout rootView, @NonNull ImageButton trackPlay,
      @NonNull Slider trackSeek, @NonNull TextView trackSelect,
      @NonNull ImageButton trackSettings, @NonNull TextView trackTime,
      @NonNull TextView trackTitle) {
    this.rootView = rootView;
    this.trackPlay = trackPlay;
    this.trackSeek = trackSeek;
    this.trackSelect = trackSelect;
    this.trackSettings = trackSettings;
    this.trackTime = trackTime;
    this.trackTitle = trackTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTrackBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root detached, so the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTrackBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent only shapes the root's LayoutParams. addView
    // attaches it when asked, and throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.view_track_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTrackBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup. If only trackTime is missing, the first four checks
      // pass and the break leaves id as R.id.trackTime, which the message then names.
      id = R.id.trackPlay;
      ImageButton trackPlay = ViewBindings.findChildViewById(rootView, id);
      if (trackPlay == null) {
        break missingId;
      }

      id = R.id.trackSeek;
      Slider trackSeek = ViewBindings.findChildViewById(rootView, id);
      if (trackSeek == null) {
        break missingId;
      }

      id = R.id.trackSelect;
      TextView trackSelect = ViewBindings.findChildViewById(rootView, id);
      if (trackSelect == null) {
        break missingId;
      }

      id = R.id.trackSettings;
      ImageButton trackSettings = ViewBindings.findChildViewById(rootView, id);
      if (trackSettings == null) {
        break missingId;
      }

      id = R.id.trackTime;
      TextView trackTime = ViewBindings.findChildViewById(rootView, id);
      if (trackTime == null) {
        break missingId;
      }

      id = R.id.trackTitle;
      TextView trackTitle = ViewBindings.findChildViewById(rootView, id);
      if (trackTitle == null) {
        break missingId;
      }

      // All six children exist by this point, so a root that holds them but is not a LinearLayout
      // fails with ClassCastException rather than with the missing-view error.
      return new ViewTrackBarBinding((LinearLayout) rootView, trackPlay, trackSeek, trackSelect,
          trackSettings, trackTime, trackTitle);
    }
    // The resource name, for example nl.renvotix.micup:id/trackSeek, makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

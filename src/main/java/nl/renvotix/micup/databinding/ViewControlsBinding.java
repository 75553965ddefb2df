/*
 * Gives typed access to the view_controls layout: a ConstraintLayout holding a level meter, a mic
 * button, a status text, a record switch, a timer text, a volume icon and a volume slider. The
 * inflate methods build the tree from the layout and hand it to bind, and bind may also be called
 * on a tree inflated elsewhere. bind finds the seven children by id in a fixed order and throws a
 * NullPointerException naming the first one that is absent. Otherwise the private constructor
 * stores all of them in final fields.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;

import nl.renvotix.micup.R;

public final class ViewControlsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a ConstraintLayout so callers
   * need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearProgressIndicator levelMeter;

  @NonNull
  public final MaterialButton micButton;

  @NonNull
  public final TextView micStatus;

  @NonNull
  public final MaterialSwitch recordSwitch;

  @NonNull
  public final TextView timer;

  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final Slider volumeSlider;

  private ViewControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearProgressIndicator levelMeter, @NonNull MaterialButton micButton,
      @NonNull TextView micStatus, @NonNull MaterialSwitch recordSwitch, @NonNull TextView timer,
      @NonNull ImageView volumeIcon, @NonNull Slider volumeSlider) {
    this.rootView = rootView;
    this.levelMeter = levelMeter;
    this.micButton = micButton;
    this.micStatus = micStatus;
    this.recordSwitch = recordSwitch;
    this.timer = timer;
    this.volumeIcon = volumeIcon;
    this.volumeSlider = volumeSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for no parent and no attaching, so the root comes back detached and without
    // parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded: the inflater gets parent only to build matching
    // LayoutParams, and addView below does the attaching. A null parent with attachToParent true
    // throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.view_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewControlsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each search so that the shared exception path below knows which lookup
      // failed. A view found under the right id but of another class fails at its assignment with
      // ClassCastException instead.
      id = R.id.levelMeter;
      LinearProgressIndicator levelMeter = ViewBindings.findChildViewById(rootView, id);
      if (levelMeter == null) {
        break missingId;
      }

      id = R.id.micButton;
      MaterialButton micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.micStatus;
      TextView micStatus = ViewBindings.findChildViewById(rootView, id);
      if (micStatus == null) {
        break missingId;
      }

      id = R.id.recordSwitch;
      MaterialSwitch recordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (recordSwitch == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.volumeIcon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      id = R.id.volumeSlider;
      Slider volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast throws ClassCastException if the
      // root is some other kind of ViewGroup.
      return new ViewControlsBinding((ConstraintLayout) rootView, levelMeter, micButton, micStatus,
          recordSwitch, timer, volumeIcon, volumeSlider);
    }
    // getResourceName yields a name such as nl.renvotix.micup:id/timer, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

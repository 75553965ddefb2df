/*
 * Wraps the item_fx layout, a LinearLayout root with hint, name, slider and value children, in an
 * object that keeps final typed references to them. Either inflate method finishes in bind, which
 * finds the four children by id in turn and throws on the first missing one. If all four are
 * found, bind builds the binding through the private constructor.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import nl.renvotix.micup.R;

public final class ItemFxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fxHint;

  @NonNull
  public final TextView fxName;

  @NonNull
  public final Slider fxSlider;

  @NonNull
  public final TextView fxValue;

  private ItemFxBinding(@NonNull LinearLayout rootView, @NonNull TextView fxHint,
      @NonNull TextView fxName, @NonNull Slider fxSlider, @NonNull TextView fxValue) {
    this.rootView = rootView;
    this.fxHint = fxHint;
    this.fxName = fxName;
    this.fxSlider = fxSlider;
    this.fxValue = fxValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent gives the root its LayoutParams, while attaching stays under this method's control.
    // With attachToParent true and parent null, addView throws.
    View root = inflater.inflate(R.layout.item_fx, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each check assigns id before searching, so at the break id names the view that was not
      // found. If fxHint and fxValue are both absent, the message cites fxHint, because it is
      // checked first.
      id = R.id.fxHint;
      TextView fxHint = ViewBindings.findChildViewById(rootView, id);
      if (fxHint == null) {
        break missingId;
      }

      id = R.id.fxName;
      TextView fxName = ViewBindings.findChildViewById(rootView, id);
      if (fxName == null) {
        break missingId;
      }

      id = R.id.fxSlider;
      Slider fxSlider = ViewBindings.findChildViewById(rootView, id);
      if (fxSlider == null) {
        break missingId;
      }

      id = R.id.fxValue;
      TextView fxValue = ViewBindings.findChildViewById(rootView, id);
      if (fxValue == null) {
        break missingId;
      }

      // The cast comes only after all four children are found, so a root that holds them but is of
      // another type fails here with ClassCastException rather than with the missing-view message.
      return new ItemFxBinding((LinearLayout) rootView, fxHint, fxName, fxSlider, fxValue);
    }
    // If id is not a known resource, getResourceName throws Resources.NotFoundException instead of
    // producing this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

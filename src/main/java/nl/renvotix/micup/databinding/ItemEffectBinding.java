/*
 * Turns the item_effect layout into an object that holds direct, typed references to its card root
 * and five child views. Both inflate methods end in bind, which looks up each child by id in a
 * fixed order, stops at the first one that is absent and throws with that id's resource name.
 * Otherwise bind hands every view to the private constructor. The references are final and set
 * once, so a binding keeps pointing at the view tree it was first given.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import nl.renvotix.micup.R;

public final class ItemEffectBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView check;

  @NonNull
  public final TextView emoji;

  @NonNull
  public final FrameLayout gradient;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView tagline;

  private ItemEffectBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull ImageView check, @NonNull TextView emoji, @NonNull FrameLayout gradient,
      @NonNull TextView name, @NonNull TextView tagline) {
    this.rootView = rootView;
    this.card = card;
    this.check = check;
    this.emoji = emoji;
    this.gradient = gradient;
    this.name = name;
    this.tagline = tagline;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEffectBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have no container to build LayoutParams
    // from, so the container the caller later adds it to decides its size.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while never letting the inflater attach gives the root LayoutParams that suit
    // parent; attaching is then done by hand below. With attachToParent true and a null parent,
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEffectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The root itself is the card, so it is cast rather than searched for, since
      // findChildViewById only looks below rootView. A root of another type throws
      // ClassCastException here, before any child is checked.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.check;
      ImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.emoji;
      TextView emoji = ViewBindings.findChildViewById(rootView, id);
      if (emoji == null) {
        break missingId;
      }

      id = R.id.gradient;
      FrameLayout gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tagline;
      TextView tagline = ViewBindings.findChildViewById(rootView, id);
      if (tagline == null) {
        break missingId;
      }

      return new ItemEffectBinding((MaterialCardView) rootView, card, check, emoji, gradient, name,
          tagline);
    }
    // Gives a name such as nl.renvotix.micup:id/check for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

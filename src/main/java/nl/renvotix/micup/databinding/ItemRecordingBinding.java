/*
 * Builds an object over the item_recording layout that holds final, typed references to its
 * ConstraintLayout root and six child views, for a caller to fill in. inflate creates the view
 * tree and then calls bind, and bind can also be used on a tree that already exists. bind resolves
 * the children by id in order and gives up on the first one it can't find, with a
 * NullPointerException naming that id. Otherwise it passes everything to the private constructor.
 */
package nl.renvotix.micup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import nl.renvotix.micup.R;

public final class ItemRecordingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badge;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TextView meta;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final LinearProgressIndicator progress;

  /**
   * row is the root itself, not a child: bind assigns it from rootView, so row and getRoot return
   * the same view.
   */
  @NonNull
  public final ConstraintLayout row;

  @NonNull
  public final TextView title;

  private ItemRecordingBinding(@NonNull ConstraintLayout rootView, @NonNull TextView badge,
      @NonNull ImageButton menuButton, @NonNull TextView meta, @NonNull ImageButton playButton,
      @NonNull LinearProgressIndicator progress, @NonNull ConstraintLayout row,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.badge = badge;
    this.menuButton = menuButton;
    this.meta = meta;
    this.playButton = playButton;
    this.progress = progress;
    this.row = row;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back attached to nothing; the caller adds getRoot to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater even when attaching is wanted, so that parent only supplies
    // matching LayoutParams and addView below does the attaching. With a null parent and
    // attachToParent true, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in this order. If menuButton and title are both absent, bind stops at
      // menuButton, and the message names it.
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast here rather than looked up, because findChildViewById skips rootView
      // itself. Coming after the progress check and before the title check, a wrong-typed root
      // that holds the first five children fails here with ClassCastException, ahead of any title
      // check.
      ConstraintLayout row = (ConstraintLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemRecordingBinding((ConstraintLayout) rootView, badge, menuButton, meta,
          playButton, progress, row, title);
    }
    // The message reads, for example, "Missing required view with ID: nl.renvotix.micup:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

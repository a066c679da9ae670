/*
 * Binds the item_2columns layout, a ConstraintLayout root holding two ContentFrameLayout
 * containers, frame1 and frame2, to typed fields. inflate builds the tree and calls bind, which
 * requires both frames to be found by id before the private constructor runs; otherwise it throws.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.obnevik.ui.R;

public final class Item2columnsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContentFrameLayout frame1;

  @NonNull
  public final ContentFrameLayout frame2;

  private Item2columnsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentFrameLayout frame1, @NonNull ContentFrameLayout frame2) {
    this.rootView = rootView;
    this.frame1 = frame1;
    this.frame2 = frame2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Item2columnsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Item2columnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout parameters suited to that
    // parent while the inflater still returns the root itself.
    View root = inflater.inflate(R.layout.item_2columns, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Item2columnsBinding bind(@NonNull View rootView) {
    int id;
    // frame1 is checked before frame2, so when both are missing the error names frame1.
    missingId: {
      id = R.id.frame1;
      ContentFrameLayout frame1 = ViewBindings.findChildViewById(rootView, id);
      if (frame1 == null) {
        break missingId;
      }

      id = R.id.frame2;
      ContentFrameLayout frame2 = ViewBindings.findChildViewById(rootView, id);
      if (frame2 == null) {
        break missingId;
      }

      return new Item2columnsBinding((ConstraintLayout) rootView, frame1, frame2);
    }
    // getResourceName turns the numeric id into a readable name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

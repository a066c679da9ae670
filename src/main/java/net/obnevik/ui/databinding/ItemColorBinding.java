/*
 * Binds the item_color layout: inflate builds the view tree and passes it to bind, which looks up
 * the color container and the title by id and stores them with the root in final fields. A missing
 * child stops bind with an exception naming that id.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.obnevik.ui.R;

public final class ItemColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout itemColor;

  @NonNull
  public final AppCompatTextView itemTitle;

  @NonNull
  public final ConstraintLayout root;

  private ItemColorBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout itemColor,
      @NonNull AppCompatTextView itemTitle, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.itemColor = itemColor;
    this.itemTitle = itemTitle;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can compute layout params. Attaching happens
    // afterwards and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last looked-up id, so a break reports the first required child that was absent.
    missingId: {
      id = R.id.item_color;
      LinearLayout itemColor = ViewBindings.findChildViewById(rootView, id);
      if (itemColor == null) {
        break missingId;
      }

      id = R.id.item_title;
      AppCompatTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // root is the same object as rootView. The cast throws ClassCastException if the top view is
      // not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ItemColorBinding((ConstraintLayout) rootView, itemColor, itemTitle, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

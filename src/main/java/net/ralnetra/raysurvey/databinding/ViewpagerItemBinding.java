/*
 * Wraps the viewpager_item layout, rooted at a ConstraintLayout, and holds ten child references: a
 * nested ConstraintLayout, four ImageViews and five MaterialTextViews. The inflate overloads
 * create the hierarchy and pass it to bind. bind resolves all ten children in order, and either
 * returns a binding whose fields are all non-null or throws, naming the first id it could not
 * find.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class ViewpagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * clPermissions has the same type as the root but is a separate view, found by id below the
   * root.
   */
  @NonNull
  public final ConstraintLayout clPermissions;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final ImageView iv2;

  @NonNull
  public final ImageView iv3;

  @NonNull
  public final MaterialTextView tv1;

  @NonNull
  public final MaterialTextView tv2;

  @NonNull
  public final MaterialTextView tv3;

  @NonNull
  public final ImageView viewpagePic;

  @NonNull
  public final MaterialTextView viewpageText;

  @NonNull
  public final MaterialTextView viewpageTitle;

  private ViewpagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPermissions, @NonNull ImageView iv1, @NonNull ImageView iv2,
      @NonNull ImageView iv3, @NonNull MaterialTextView tv1, @NonNull MaterialTextView tv2,
      @NonNull MaterialTextView tv3, @NonNull ImageView viewpagePic,
      @NonNull MaterialTextView viewpageText, @NonNull MaterialTextView viewpageTitle) {
    // Assigns without checks because bind guarantees non-null arguments. Several arguments share a
    // type, so their order must match the call in bind exactly.
    this.rootView = rootView;
    this.clPermissions = clPermissions;
    this.iv1 = iv1;
    this.iv2 = iv2;
    this.iv3 = iv3;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.viewpagePic = viewpagePic;
    this.viewpageText = viewpageText;
    this.viewpageTitle = viewpageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewpagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewpagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewpager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewpagerItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id still set, which leads to the shared error path after the
    // block.
    missingId: {
      id = R.id.cl_permissions;
      ConstraintLayout clPermissions = ViewBindings.findChildViewById(rootView, id);
      if (clPermissions == null) {
        break missingId;
      }

      // R.id.iv1 and R.id.tv1 are also used by UpdateViewpagerItemBinding. Each lookup is confined
      // to the given rootView, so the views with those ids in the two layouts never mix.
      id = R.id.iv1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.iv2;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = R.id.iv3;
      ImageView iv3 = ViewBindings.findChildViewById(rootView, id);
      if (iv3 == null) {
        break missingId;
      }

      // tv1 to tv3 must be MaterialTextView in this layout; a plain TextView with the same id
      // would fail the type taken from the variable with ClassCastException.
      id = R.id.tv1;
      MaterialTextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      MaterialTextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      MaterialTextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.viewpage_pic;
      ImageView viewpagePic = ViewBindings.findChildViewById(rootView, id);
      if (viewpagePic == null) {
        break missingId;
      }

      id = R.id.viewpage_text;
      MaterialTextView viewpageText = ViewBindings.findChildViewById(rootView, id);
      if (viewpageText == null) {
        break missingId;
      }

      id = R.id.viewpage_title;
      MaterialTextView viewpageTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewpageTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found, so a root of the
      // wrong type surfaces here as ClassCastException.
      return new ViewpagerItemBinding((ConstraintLayout) rootView, clPermissions, iv1, iv2, iv3,
          tv1, tv2, tv3, viewpagePic, viewpageText, viewpageTitle);
    }
    // The message carries the resource name of the first missing id. For example, if viewpage_pic
    // is the first absent view in the order above, the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the update_viewpager_item layout, rooted at a ConstraintLayout, and holds references to
 * nineteen child views inside it: three LinearLayouts, eight ImageViews and eight TextViews. The
 * inflate overloads create the hierarchy and pass it to bind, which can also be called on an
 * existing view. bind looks up each child and constructs the binding only when all of them are
 * present; otherwise it throws with the name of the first absent id. The resulting object never
 * changes, and every field is non-null.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ralnetra.raysurvey.R;

/**
 * Instances are created only by bind, as the constructor is private; callers read the public final
 * fields directly.
 */
public final class UpdateViewpagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields are grouped by kind (LinearLayout, then ImageView, then TextView), with each group in
   * name order, and the constructor and the call in bind use the same sequence. Within a group the
   * arguments share a type, so a swapped pair would still compile and would bind the wrong view.
   */
  @NonNull
  public final LinearLayout clSlide1;

  @NonNull
  public final LinearLayout clSlide2;

  @NonNull
  public final LinearLayout clSlide3;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final ImageView iv1Slide2;

  @NonNull
  public final ImageView iv1Slide3;

  @NonNull
  public final ImageView iv2;

  @NonNull
  public final ImageView iv2Slide2;

  @NonNull
  public final ImageView iv2Slide3;

  @NonNull
  public final ImageView iv3Slide2;

  @NonNull
  public final ImageView iv4Slide2;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv1Slide2;

  @NonNull
  public final TextView tv1Slide3;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv2Slide2;

  @NonNull
  public final TextView tv2Slide3;

  @NonNull
  public final TextView tv3Slide2;

  @NonNull
  public final TextView tv4Slide2;

  private UpdateViewpagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout clSlide1, @NonNull LinearLayout clSlide2,
      @NonNull LinearLayout clSlide3, @NonNull ImageView iv1, @NonNull ImageView iv1Slide2,
      @NonNull ImageView iv1Slide3, @NonNull ImageView iv2, @NonNull ImageView iv2Slide2,
      @NonNull ImageView iv2Slide3, @NonNull ImageView iv3Slide2, @NonNull ImageView iv4Slide2,
      @NonNull TextView tv1, @NonNull TextView tv1Slide2, @NonNull TextView tv1Slide3,
      @NonNull TextView tv2, @NonNull TextView tv2Slide2, @NonNull TextView tv2Slide3,
      @NonNull TextView tv3Slide2, @NonNull TextView tv4Slide2) {
    // Stores the arguments without checking them, relying on bind having rejected any null lookup.
    this.rootView = rootView;
    this.clSlide1 = clSlide1;
    this.clSlide2 = clSlide2;
    this.clSlide3 = clSlide3;
    this.iv1 = iv1;
    this.iv1Slide2 = iv1Slide2;
    this.iv1Slide3 = iv1Slide3;
    this.iv2 = iv2;
    this.iv2Slide2 = iv2Slide2;
    this.iv2Slide3 = iv2Slide3;
    this.iv3Slide2 = iv3Slide2;
    this.iv4Slide2 = iv4Slide2;
    this.tv1 = tv1;
    this.tv1Slide2 = tv1Slide2;
    this.tv1Slide3 = tv1Slide3;
    this.tv2 = tv2;
    this.tv2Slide2 = tv2Slide2;
    this.tv2Slide3 = tv2Slide3;
    this.tv3Slide2 = tv3Slide2;
    this.tv4Slide2 = tv4Slide2;
  }

  /**
   * Returns the ConstraintLayout root given to bind, typed narrowly so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateViewpagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, which leaves the caller to place getRoot()
    // in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateViewpagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive the root's layout params from it;
    // attaching is done explicitly below.
    View root = inflater.inflate(R.layout.update_viewpager_item, parent, false);
    // With attachToParent true, a null parent makes addView throw NullPointerException, so any
    // caller that attaches must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateViewpagerItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this block with id left at the failing id. Falling out past
    // the block is the only failure path, and the return inside it is the only success path.
    missingId: {
      // Lookups follow the field order, so with both cl_slide_2 and tv1 absent, the reported id is
      // cl_slide_2.
      id = R.id.cl_slide_1;
      LinearLayout clSlide1 = ViewBindings.findChildViewById(rootView, id);
      if (clSlide1 == null) {
        break missingId;
      }

      id = R.id.cl_slide_2;
      LinearLayout clSlide2 = ViewBindings.findChildViewById(rootView, id);
      if (clSlide2 == null) {
        break missingId;
      }

      id = R.id.cl_slide_3;
      LinearLayout clSlide3 = ViewBindings.findChildViewById(rootView, id);
      if (clSlide3 == null) {
        break missingId;
      }

      id = R.id.iv1;
      // findChildViewById takes its result type from the variable, so a view with this id that is
      // not an ImageView fails here with ClassCastException rather than with the missing-view
      // error.
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.iv1_slide2;
      ImageView iv1Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (iv1Slide2 == null) {
        break missingId;
      }

      id = R.id.iv1_slide3;
      ImageView iv1Slide3 = ViewBindings.findChildViewById(rootView, id);
      if (iv1Slide3 == null) {
        break missingId;
      }

      id = R.id.iv2;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = R.id.iv2_slide2;
      ImageView iv2Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2Slide2 == null) {
        break missingId;
      }

      id = R.id.iv2_slide3;
      ImageView iv2Slide3 = ViewBindings.findChildViewById(rootView, id);
      if (iv2Slide3 == null) {
        break missingId;
      }

      id = R.id.iv3_slide2;
      ImageView iv3Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (iv3Slide2 == null) {
        break missingId;
      }

      id = R.id.iv4_slide2;
      ImageView iv4Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (iv4Slide2 == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv1_slide2;
      TextView tv1Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (tv1Slide2 == null) {
        break missingId;
      }

      id = R.id.tv1_slide3;
      TextView tv1Slide3 = ViewBindings.findChildViewById(rootView, id);
      if (tv1Slide3 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv2_slide2;
      TextView tv2Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2Slide2 == null) {
        break missingId;
      }

      id = R.id.tv2_slide3;
      TextView tv2Slide3 = ViewBindings.findChildViewById(rootView, id);
      if (tv2Slide3 == null) {
        break missingId;
      }

      id = R.id.tv3_slide2;
      TextView tv3Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (tv3Slide2 == null) {
        break missingId;
      }

      id = R.id.tv4_slide2;
      TextView tv4Slide2 = ViewBindings.findChildViewById(rootView, id);
      if (tv4Slide2 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all nineteen lookups succeed, so a root of
      // another type raises ClassCastException at this point.
      return new UpdateViewpagerItemBinding((ConstraintLayout) rootView, clSlide1, clSlide2,
          clSlide3, iv1, iv1Slide2, iv1Slide3, iv2, iv2Slide2, iv2Slide3, iv3Slide2, iv4Slide2,
          tv1, tv1Slide2, tv1Slide3, tv2, tv2Slide2, tv2Slide3, tv3Slide2, tv4Slide2);
    }
    // getResourceName converts the numeric id held in id into its package:type/entry resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_calibration layout, a CardView root holding nine ContentFrameLayout containers
 * named frame0 to frame8, to typed fields. inflate creates the tree and passes its root to bind,
 * which searches for the nine frames by id in numeric order and stops at the first one missing by
 * throwing an exception naming it. Only when all nine are present does the private constructor
 * store them together with the root, which getRoot returns as a CardView.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.obnevik.ui.R;

public final class ItemCalibrationBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ContentFrameLayout frame0;

  @NonNull
  public final ContentFrameLayout frame1;

  @NonNull
  public final ContentFrameLayout frame2;

  @NonNull
  public final ContentFrameLayout frame3;

  @NonNull
  public final ContentFrameLayout frame4;

  @NonNull
  public final ContentFrameLayout frame5;

  @NonNull
  public final ContentFrameLayout frame6;

  @NonNull
  public final ContentFrameLayout frame7;

  @NonNull
  public final ContentFrameLayout frame8;

  /**
   * Reached only from bind, so all nine frames passed in have already been checked for null.
   */
  private ItemCalibrationBinding(@NonNull CardView rootView, @NonNull ContentFrameLayout frame0,
      @NonNull ContentFrameLayout frame1, @NonNull ContentFrameLayout frame2,
      @NonNull ContentFrameLayout frame3, @NonNull ContentFrameLayout frame4,
      @NonNull ContentFrameLayout frame5, @NonNull ContentFrameLayout frame6,
      @NonNull ContentFrameLayout frame7, @NonNull ContentFrameLayout frame8) {
    this.rootView = rootView;
    this.frame0 = frame0;
    this.frame1 = frame1;
    this.frame2 = frame2;
    this.frame3 = frame3;
    this.frame4 = frame4;
    this.frame5 = frame5;
    this.frame6 = frame6;
    this.frame7 = frame7;
    this.frame8 = frame8;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the CardView root; with a parent given,
    // its layout parameters are still generated for that parent.
    View root = inflater.inflate(R.layout.item_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each search; a break leaves the id of the failed one, so if frame0
    // to frame4 exist and frame5 does not, the error names frame5 and frame6 to frame8 are never
    // searched.
    missingId: {
      id = R.id.frame0;
      ContentFrameLayout frame0 = ViewBindings.findChildViewById(rootView, id);
      if (frame0 == null) {
        break missingId;
      }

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

      id = R.id.frame3;
      ContentFrameLayout frame3 = ViewBindings.findChildViewById(rootView, id);
      if (frame3 == null) {
        break missingId;
      }

      id = R.id.frame4;
      ContentFrameLayout frame4 = ViewBindings.findChildViewById(rootView, id);
      if (frame4 == null) {
        break missingId;
      }

      id = R.id.frame5;
      ContentFrameLayout frame5 = ViewBindings.findChildViewById(rootView, id);
      if (frame5 == null) {
        break missingId;
      }

      id = R.id.frame6;
      ContentFrameLayout frame6 = ViewBindings.findChildViewById(rootView, id);
      if (frame6 == null) {
        break missingId;
      }

      id = R.id.frame7;
      ContentFrameLayout frame7 = ViewBindings.findChildViewById(rootView, id);
      if (frame7 == null) {
        break missingId;
      }

      id = R.id.frame8;
      ContentFrameLayout frame8 = ViewBindings.findChildViewById(rootView, id);
      if (frame8 == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CardView, otherwise ClassCastException.
      return new ItemCalibrationBinding((CardView) rootView, frame0, frame1, frame2, frame3, frame4,
          frame5, frame6, frame7, frame8);
    }
    // The resolved name has the form package:id/frame5 in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

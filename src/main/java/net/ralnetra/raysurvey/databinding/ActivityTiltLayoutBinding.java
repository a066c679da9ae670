/*
 * Binds the activity_tilt_layout views to typed fields: a header row, a TiltBubbleView, a list, a
 * wrapped toolbar and four text views. inflate builds the tree from the layout and passes its root
 * to bind, or bind takes a root the caller already has. bind searches for each id in a fixed order
 * and builds the instance only when all are found. At the first absent id, it throws a
 * NullPointerException with that id's resource name.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;
import net.ralnetra.raysurvey.views.TiltBubbleView;

public final class ActivityTiltLayoutBinding implements ViewBinding {
  /**
   * The root here is a LinearLayout, not a ConstraintLayout; getRoot returns it with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout header;

  /**
   * Bound by id img_tilt, so the view under that id must be a TiltBubbleView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TiltBubbleView imgTilt;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final MaterialTextView txtHead;

  @NonNull
  public final MaterialTextView txtRoll;

  @NonNull
  public final MaterialTextView txtTilt;

  /**
   * The field name and its id are both spelled txtpitch, with no underscore, unlike txt_head,
   * txt_roll and txt_tilt.
   */
  @NonNull
  public final MaterialTextView txtpitch;

  /**
   * Private, so only bind creates instances. The four MaterialTextView parameters share a type, so
   * two swapped arguments in the call would compile but wire the wrong text views.
   */
  private ActivityTiltLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout header,
      @NonNull TiltBubbleView imgTilt, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarBinding toolbarTop, @NonNull MaterialTextView txtHead,
      @NonNull MaterialTextView txtRoll, @NonNull MaterialTextView txtTilt,
      @NonNull MaterialTextView txtpitch) {
    this.rootView = rootView;
    this.header = header;
    this.imgTilt = imgTilt;
    this.recyclerView = recyclerView;
    this.toolbarTop = toolbarTop;
    this.txtHead = txtHead;
    this.txtRoll = txtRoll;
    this.txtTilt = txtTilt;
    this.txtpitch = txtpitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTiltLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Calling addView needs a non-null parent when attachToParent is true. The parent is also given
   * to the inflater, with attachToRoot false, only so that the root's layout params match it.
   */
  @NonNull
  public static ActivityTiltLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tilt_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTiltLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each block sets id before its lookup, so a break carries out the failing id. If txt_roll and
    // txtpitch are both absent, txt_roll is met first and reported.
    missingId: {
      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.img_tilt;
      TiltBubbleView imgTilt = ViewBindings.findChildViewById(rootView, id);
      if (imgTilt == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The toolbar is wrapped before the text views are looked up. If ToolbarBinding.bind throws,
      // its exception escapes and the remaining lookups never run.
      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.txt_head;
      MaterialTextView txtHead = ViewBindings.findChildViewById(rootView, id);
      if (txtHead == null) {
        break missingId;
      }

      id = R.id.txt_roll;
      MaterialTextView txtRoll = ViewBindings.findChildViewById(rootView, id);
      if (txtRoll == null) {
        break missingId;
      }

      id = R.id.txt_tilt;
      MaterialTextView txtTilt = ViewBindings.findChildViewById(rootView, id);
      if (txtTilt == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means all eight references are non-null.
      id = R.id.txtpitch;
      MaterialTextView txtpitch = ViewBindings.findChildViewById(rootView, id);
      if (txtpitch == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new ActivityTiltLayoutBinding((LinearLayout) rootView, header, imgTilt, recyclerView,
          binding_toolbarTop, txtHead, txtRoll, txtTilt, txtpitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the item_textview layout: a FrameLayout root that holds the containers clOneLine,
 * llTwoLine and llSet, plus two sets of title, caption and ImageViewHeight views, the second set
 * marked by a "2" suffix. Both inflate overloads inflate the layout without attaching it,
 * optionally add it to the parent, and then call bind. bind resolves all nine children by id and
 * returns them as final fields, or throws naming the first id it could not find. Apart from these
 * references the binding keeps no state.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;
import net.obnevik.ui.views.ImageViewHeight;

public final class ItemTextviewBinding implements ViewBinding {
  /**
   * The FrameLayout that getRoot returns. It is private, so callers reach the root only through
   * that accessor.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clOneLine;

  @NonNull
  public final MaterialTextView itemCaption;

  @NonNull
  public final MaterialTextView itemCaption2;

  @NonNull
  public final ImageViewHeight itemImage;

  @NonNull
  public final ImageViewHeight itemImage2;

  @NonNull
  public final MaterialTextView itemTitle;

  @NonNull
  public final MaterialTextView itemTitle2;

  @NonNull
  public final LinearLayout llSet;

  @NonNull
  public final LinearLayout llTwoLine;

  /**
   * Private, so bind is the only place that builds an instance. The argument order here must match
   * the order bind passes.
   */
  private ItemTextviewBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clOneLine, @NonNull MaterialTextView itemCaption,
      @NonNull MaterialTextView itemCaption2, @NonNull ImageViewHeight itemImage,
      @NonNull ImageViewHeight itemImage2, @NonNull MaterialTextView itemTitle,
      @NonNull MaterialTextView itemTitle2, @NonNull LinearLayout llSet,
      @NonNull LinearLayout llTwoLine) {
    this.rootView = rootView;
    this.clOneLine = clOneLine;
    this.itemCaption = itemCaption;
    this.itemCaption2 = itemCaption2;
    this.itemImage = itemImage;
    this.itemImage2 = itemImage2;
    this.itemTitle = itemTitle;
    this.itemTitle2 = itemTitle2;
    this.llSet = llSet;
    this.llTwoLine = llTwoLine;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; false defers attaching to the addView call
    // below. That call throws NullPointerException if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.item_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextviewBinding bind(@NonNull View rootView) {
    // On a missing child, breaks out with its id left in "id".
    int id;
    // Each step writes id before searching, so a break leaves the failing id behind for the
    // message after the block. With every view present except item_image2 and ll_set, the message
    // names item_image2, because it is checked first.
    missingId: {
      id = R.id.cl_one_line;
      ConstraintLayout clOneLine = ViewBindings.findChildViewById(rootView, id);
      if (clOneLine == null) {
        break missingId;
      }

      id = R.id.item_caption;
      MaterialTextView itemCaption = ViewBindings.findChildViewById(rootView, id);
      if (itemCaption == null) {
        break missingId;
      }

      id = R.id.item_caption2;
      MaterialTextView itemCaption2 = ViewBindings.findChildViewById(rootView, id);
      if (itemCaption2 == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageViewHeight itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_image2;
      ImageViewHeight itemImage2 = ViewBindings.findChildViewById(rootView, id);
      if (itemImage2 == null) {
        break missingId;
      }

      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.item_title2;
      MaterialTextView itemTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle2 == null) {
        break missingId;
      }

      id = R.id.ll_set;
      LinearLayout llSet = ViewBindings.findChildViewById(rootView, id);
      if (llSet == null) {
        break missingId;
      }

      id = R.id.ll_two_line;
      LinearLayout llTwoLine = ViewBindings.findChildViewById(rootView, id);
      if (llTwoLine == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException, even when all
      // nine children were found.
      return new ItemTextviewBinding((FrameLayout) rootView, clOneLine, itemCaption, itemCaption2,
          itemImage, itemImage2, itemTitle, itemTitle2, llSet, llTwoLine);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

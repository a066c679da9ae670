/*
 * Binds the item_seekbar layout, a ConstraintLayout with a seek bar, a title and a progress text.
 * inflate builds the tree and bind fetches the three children by id, stopping at the first missing
 * one with an exception that names it. The root is kept for getRoot.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class ItemSeekbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar itemSeekbar;

  @NonNull
  public final MaterialTextView itemTitle;

  @NonNull
  public final MaterialTextView textProgress;

  private ItemSeekbarBinding(@NonNull ConstraintLayout rootView, @NonNull SeekBar itemSeekbar,
      @NonNull MaterialTextView itemTitle, @NonNull MaterialTextView textProgress) {
    this.rootView = rootView;
    this.itemSeekbar = itemSeekbar;
    this.itemTitle = itemTitle;
    this.textProgress = textProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. When attachToParent is true it must be non-null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.item_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeekbarBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in the order item_seekbar, item_title, text_progress; if several are missing,
    // only the first in this order is reported.
    missingId: {
      id = R.id.item_seekbar;
      SeekBar itemSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (itemSeekbar == null) {
        break missingId;
      }

      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.text_progress;
      MaterialTextView textProgress = ViewBindings.findChildViewById(rootView, id);
      if (textProgress == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ItemSeekbarBinding((ConstraintLayout) rootView, itemSeekbar, itemTitle,
          textProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_checkbox layout, a MaterialCardView root with a caption, a CheckBox and a title,
 * to typed fields. inflate builds the view tree and passes the root to bind, which looks the three
 * children up by id and returns a binding only when every one is found; the first missing one ends
 * the search with an exception.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class ItemCheckboxBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView itemCaption;

  @NonNull
  public final CheckBox itemCheckbox;

  @NonNull
  public final MaterialTextView itemTitle;

  private ItemCheckboxBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView itemCaption, @NonNull CheckBox itemCheckbox,
      @NonNull MaterialTextView itemTitle) {
    this.rootView = rootView;
    this.itemCaption = itemCaption;
    this.itemCheckbox = itemCheckbox;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_checkbox, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckboxBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run item_caption, item_checkbox, item_title; a missing item_checkbox means
    // item_title is never searched and id names item_checkbox.
    missingId: {
      id = R.id.item_caption;
      MaterialTextView itemCaption = ViewBindings.findChildViewById(rootView, id);
      if (itemCaption == null) {
        break missingId;
      }

      id = R.id.item_checkbox;
      CheckBox itemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemCheckbox == null) {
        break missingId;
      }

      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView for this cast to succeed.
      return new ItemCheckboxBinding((MaterialCardView) rootView, itemCaption, itemCheckbox,
          itemTitle);
    }
    // getResourceName maps the failing id to its package:id/entry name for the message; it throws
    // its own exception if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_edittext layout, giving typed access to a Material text field and the text input
 * layout around it. Both inflate overloads end in bind, which finds each child by id and fails on
 * the first one missing. The RelativeLayout root is kept only for getRoot.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.obnevik.ui.R;

public final class ItemEdittextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText itemEdit;

  @NonNull
  public final TextInputLayout itemTitle;

  private ItemEdittextBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText itemEdit, @NonNull TextInputLayout itemTitle) {
    this.rootView = rootView;
    this.itemEdit = itemEdit;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEdittextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEdittextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Children are checked in a fixed order, item_edit before item_title; when both are absent
      // only item_edit is reported.
      id = R.id.item_edit;
      TextInputEditText itemEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemEdit == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextInputLayout itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemEdittextBinding((RelativeLayout) rootView, itemEdit, itemTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

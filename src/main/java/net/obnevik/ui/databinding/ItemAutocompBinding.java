/*
 * Binds the item_autocomp layout, a RelativeLayout root with a CustomAutoCompleteTextView and a
 * TextInputLayout, to typed fields. inflate builds the view tree and passes the root to bind,
 * which looks both children up by id and constructs the binding only if neither is missing.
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

import com.google.android.material.textfield.TextInputLayout;

import net.obnevik.ui.R;
import net.obnevik.ui.views.CustomAutoCompleteTextView;

public final class ItemAutocompBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomAutoCompleteTextView itemAutoEdit;

  @NonNull
  public final TextInputLayout itemTitle;

  private ItemAutocompBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomAutoCompleteTextView itemAutoEdit, @NonNull TextInputLayout itemTitle) {
    this.rootView = rootView;
    this.itemAutoEdit = itemAutoEdit;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocompBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAutocompBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_autocomp, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here; with false, the
      // root is left unattached and the caller decides where getRoot goes.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocompBinding bind(@NonNull View rootView) {
    int id;
    // item_auto_edit is looked up first, then item_title; id keeps whichever lookup failed so the
    // exception below can name it.
    missingId: {
      id = R.id.item_auto_edit;
      CustomAutoCompleteTextView itemAutoEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemAutoEdit == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextInputLayout itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout with another root type fails with
      // ClassCastException.
      return new ItemAutocompBinding((RelativeLayout) rootView, itemAutoEdit, itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_icon_selection layout, whose only view is an image view, so no child lookup takes
 * place: bind checks for null and casts the root.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import net.obnevik.ui.R;

public final class ItemIconSelectionBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView itemImage;

  private ItemIconSelectionBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView itemImage) {
    this.rootView = rootView;
    this.itemImage = itemImage;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIconSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIconSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater set layout params; when attachToParent is true the
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_icon_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIconSelectionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // itemImage is the root itself, so itemImage and getRoot return one object. A root of any
    // other type makes this cast throw ClassCastException.
    AppCompatImageView itemImage = (AppCompatImageView) rootView;
    return new ItemIconSelectionBinding((AppCompatImageView) rootView, itemImage);
  }
}

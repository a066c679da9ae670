/*
 * Binds the item_outline_button layout, whose whole content is one button: bind checks the root
 * for null and casts it, so no child lookup is done.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import net.obnevik.ui.R;

public final class ItemOutlineButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton itemBtn;

  private ItemOutlineButtonBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton itemBtn) {
    this.rootView = rootView;
    this.itemBtn = itemBtn;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutlineButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutlineButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root is added afterwards only on request, which then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_outline_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutlineButtonBinding bind(@NonNull View rootView) {
    // A null root fails here with a message naming the argument instead of inside the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // itemBtn and getRoot refer to the same button; any other root type makes this cast throw
    // ClassCastException.
    MaterialButton itemBtn = (MaterialButton) rootView;
    return new ItemOutlineButtonBinding((MaterialButton) rootView, itemBtn);
  }
}

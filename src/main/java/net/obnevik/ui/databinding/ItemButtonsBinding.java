/*
 * Binds the item_buttons layout, a LinearLayout root with three MaterialButton children, to the
 * fields itemBtn1 to itemBtn3. inflate builds the tree and calls bind, which finds each button by
 * id in turn and throws on the first one absent, so any instance holds all three.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.obnevik.ui.R;

public final class ItemButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton itemBtn1;

  @NonNull
  public final MaterialButton itemBtn2;

  @NonNull
  public final MaterialButton itemBtn3;

  private ItemButtonsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton itemBtn1,
      @NonNull MaterialButton itemBtn2, @NonNull MaterialButton itemBtn3) {
    this.rootView = rootView;
    this.itemBtn1 = itemBtn1;
    this.itemBtn2 = itemBtn2;
    this.itemBtn3 = itemBtn3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so it returns the inflated root that bind needs instead
    // of parent.
    View root = inflater.inflate(R.layout.item_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemButtonsBinding bind(@NonNull View rootView) {
    int id;
    // Order is item_btn1, item_btn2, item_btn3; if only item_btn2 and item_btn3 are missing, id
    // ends as item_btn2 and that name is reported.
    missingId: {
      id = R.id.item_btn1;
      MaterialButton itemBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (itemBtn1 == null) {
        break missingId;
      }

      id = R.id.item_btn2;
      MaterialButton itemBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (itemBtn2 == null) {
        break missingId;
      }

      id = R.id.item_btn3;
      MaterialButton itemBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (itemBtn3 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemButtonsBinding((LinearLayout) rootView, itemBtn1, itemBtn2, itemBtn3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException, not a null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_radio_card layout, a card with a caption, a radio button and a title. The inflate
 * overloads build the tree and pass it to bind, which resolves the three children by id in order.
 * It builds the binding only once every child is found; otherwise it throws, naming the first
 * absent id.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class ItemRadioCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView itemCaption;

  @NonNull
  public final MaterialRadioButton itemRadioButton;

  @NonNull
  public final MaterialTextView itemTitle;

  private ItemRadioCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView itemCaption, @NonNull MaterialRadioButton itemRadioButton,
      @NonNull MaterialTextView itemTitle) {
    this.rootView = rootView;
    this.itemCaption = itemCaption;
    this.itemRadioButton = itemRadioButton;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRadioCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRadioCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the layout params. When attachToParent is true it must be non-null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.item_radio_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRadioCardBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so breaking out leaves it on the failing view. With
    // item_caption present and item_radioButton absent, the message names item_radioButton.
    missingId: {
      id = R.id.item_caption;
      MaterialTextView itemCaption = ViewBindings.findChildViewById(rootView, id);
      if (itemCaption == null) {
        break missingId;
      }

      id = R.id.item_radioButton;
      MaterialRadioButton itemRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (itemRadioButton == null) {
        break missingId;
      }

      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws ClassCastException.
      return new ItemRadioCardBinding((MaterialCardView) rootView, itemCaption, itemRadioButton,
          itemTitle);
    }
    // getResourceName gives the package, type and entry name of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

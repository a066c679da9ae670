/*
 * Binds the item_menu layout, a card holding an image and a title. bind casts the root card before
 * any lookup, then finds the two children by id and throws, naming the id, when one is missing.
 * Both inflate overloads end in bind.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class ItemMenuBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView btnLine;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final MaterialTextView itemTitle;

  private ItemMenuBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView btnLine,
      @NonNull ImageView itemImage, @NonNull MaterialTextView itemTitle) {
    this.rootView = rootView;
    this.btnLine = btnLine;
    this.itemImage = itemImage;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the card carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuBinding bind(@NonNull View rootView) {
    // btnLine is the root card itself, so btnLine and getRoot return one object. A root that is
    // not a MaterialCardView throws ClassCastException here, before any child is checked.
    MaterialCardView btnLine = (MaterialCardView) rootView;

    int id;
    missingId: {
      // Lookups run in order item_image then item_title, and id keeps the one that failed for the
      // message.
      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      return new ItemMenuBinding((MaterialCardView) rootView, btnLine, itemImage, itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

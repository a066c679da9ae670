/*
 * Wraps the item_switch layout, a card holding a title, a caption and a switch, and exposes those
 * three children as final fields. Both inflate overloads inflate the layout and then call bind,
 * which is also the entry point for an already inflated view. bind looks up each child by id and
 * either returns a binding holding the references or throws, naming the first id it could not
 * find.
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
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class ItemSwitchBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView itemCaption;

  @NonNull
  public final SwitchMaterial itemSwitch;

  @NonNull
  public final MaterialTextView itemTitle;

  private ItemSwitchBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView itemCaption, @NonNull SwitchMaterial itemSwitch,
      @NonNull MaterialTextView itemTitle) {
    this.rootView = rootView;
    this.itemCaption = itemCaption;
    this.itemSwitch = itemSwitch;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from it, while false keeps
    // the root detached. Attaching happens only through the addView call below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSwitchBinding bind(@NonNull View rootView) {
    // On a missing child, breaks out with its id left in "id".
    int id;
    // Lookups run in the order shown, and the first miss decides the message. With item_caption
    // present but item_switch and item_title both absent, the exception names item_switch.
    missingId: {
      id = R.id.item_caption;
      MaterialTextView itemCaption = ViewBindings.findChildViewById(rootView, id);
      if (itemCaption == null) {
        break missingId;
      }

      id = R.id.item_switch;
      SwitchMaterial itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a MaterialCardView; any other root type throws
      // ClassCastException here.
      return new ItemSwitchBinding((MaterialCardView) rootView, itemCaption, itemSwitch,
          itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

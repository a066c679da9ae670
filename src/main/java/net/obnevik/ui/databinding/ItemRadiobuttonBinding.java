/*
 * Binds the item_radiobutton layout, whose card holds a caption, a radio button and a title, to
 * typed fields. Both inflate overloads delegate to bind, which looks up the children by id in
 * caption, radio button, title order. It throws at the first one that is missing, naming its id.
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

public final class ItemRadiobuttonBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView itemCaption;

  @NonNull
  public final MaterialRadioButton itemRadioButton;

  @NonNull
  public final MaterialTextView itemTitle;

  private ItemRadiobuttonBinding(@NonNull MaterialCardView rootView,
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
  public static ItemRadiobuttonBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, which leaves the root without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRadiobuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate so bind always receives the layout root; addView then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_radiobutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRadiobuttonBinding bind(@NonNull View rootView) {
    int id;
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

      // Reached only when the caption and the radio button were both found, so a failure here
      // names item_title.
      id = R.id.item_title;
      MaterialTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView makes this cast throw ClassCastException.
      return new ItemRadiobuttonBinding((MaterialCardView) rootView, itemCaption, itemRadioButton,
          itemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

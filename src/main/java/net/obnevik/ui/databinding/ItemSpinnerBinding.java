/*
 * Binds the item_spinner layout, a LinearLayout holding a caption, a MaterialSpinner and an inner
 * LinearLayout. The inflate overloads build the tree and pass it to bind, which finds these three
 * children by id and throws at the first absent one with its resource name.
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

import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;
import net.obnevik.ui.views.MaterialSpinner;

public final class ItemSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView itemCaption;

  @NonNull
  public final MaterialSpinner itemSpinner;

  @NonNull
  public final LinearLayout text;

  private ItemSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView itemCaption, @NonNull MaterialSpinner itemSpinner,
      @NonNull LinearLayout text) {
    this.rootView = rootView;
    this.itemCaption = itemCaption;
    this.itemSpinner = itemSpinner;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone: no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; addView runs afterwards only on request and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_caption;
      MaterialTextView itemCaption = ViewBindings.findChildViewById(rootView, id);
      if (itemCaption == null) {
        break missingId;
      }

      id = R.id.item_spinner;
      MaterialSpinner itemSpinner = ViewBindings.findChildViewById(rootView, id);
      if (itemSpinner == null) {
        break missingId;
      }

      // This is the last lookup, so a failure here means the caption and the spinner were found
      // and the message names text.
      id = R.id.text;
      LinearLayout text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ItemSpinnerBinding((LinearLayout) rootView, itemCaption, itemSpinner, text);
    }
    // Converts the numeric id of the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

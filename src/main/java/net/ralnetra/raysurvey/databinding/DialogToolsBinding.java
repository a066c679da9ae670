/*
 * Wraps the dialog_tools layout, whose root is a MaterialCardView, exposing only that root since
 * no child views are bound. The inflate methods create the layout and pass it to bind, which
 * checks the root for null and casts it.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

import net.ralnetra.raysurvey.R;

public final class DialogToolsBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private DialogToolsBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the card itself; the parent, if any, only
    // supplies layout parameters, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogToolsBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView; there are no children to
    // check, so this is the only lookup-free validation.
    Objects.requireNonNull(rootView, "rootView");

    // A root that is not a MaterialCardView throws ClassCastException here.
    return new DialogToolsBinding((MaterialCardView) rootView);
  }
}

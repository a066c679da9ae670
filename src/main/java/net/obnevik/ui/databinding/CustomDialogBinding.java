/*
 * Binds the custom_dialog layout to typed fields: inflate creates the view tree and passes its
 * root to bind, which finds the help button, the RecyclerView held in listView and the title by
 * id. An instance exists only when all three are found, with the root kept as a LinearLayout for
 * getRoot.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class CustomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final MaterialTextView title;

  private CustomDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnHelp,
      @NonNull RecyclerView listView, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.btnHelp = btnHelp;
    this.listView = listView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the root is added here because the
      // inflate call above was told not to attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order btn_help, listView, title; a break leaves id holding the first one
    // that came back null.
    missingId: {
      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new CustomDialogBinding((LinearLayout) rootView, btnHelp, listView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

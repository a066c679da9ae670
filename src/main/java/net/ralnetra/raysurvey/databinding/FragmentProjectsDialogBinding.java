/*
 * Binds fragment_projects_dialog: a ConstraintLayout root holding a RecyclerView, a TextView and a
 * plain View. inflate hands the inflated root to bind. bind checks each child ID in order and
 * returns a binding only when all three exist; otherwise it throws with the first missing ID.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ralnetra.raysurvey.R;

public final class FragmentProjectsDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, taken from the root cast in bind rather than found by ID.
   */
  @NonNull
  public final ConstraintLayout list;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final TextView tvMenu;

  @NonNull
  public final View view;

  private FragmentProjectsDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout list, @NonNull RecyclerView listView, @NonNull TextView tvMenu,
      @NonNull View view) {
    this.rootView = rootView;
    this.list = list;
    this.listView = listView;
    this.tvMenu = tvMenu;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_projects_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectsDialogBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      // The root cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every child is present.
      ConstraintLayout list = (ConstraintLayout) rootView;

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.tv_menu;
      TextView tvMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu == null) {
        break missingId;
      }

      id = R.id.view;
      // Declared as plain View, so any widget class with this ID satisfies the lookup; only its
      // presence is checked.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentProjectsDialogBinding((ConstraintLayout) rootView, list, listView, tvMenu,
          view);
    }
    // If listView and tv_menu are found but view is not, id holds R.id.view here and the message
    // ends in id/view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

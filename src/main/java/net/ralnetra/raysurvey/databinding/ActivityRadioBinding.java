/*
 * Wraps the views of the activity_radio layout, a list with a save button and a bottom app bar, so
 * callers use typed fields instead of searching the tree. inflate produces the layout and passes
 * its root to bind, and bind may also be called on an existing tree. bind checks each required
 * child in the written order and either returns a fully filled binding or throws with the resource
 * name of the first child it could not find.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.ralnetra.raysurvey.R;

public final class ActivityRadioBinding implements ViewBinding {
  /**
   * Private; callers get it through getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final FloatingActionButton fabSave;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The toolbar is held as its nested binding object, built by ToolbarBinding.bind, not as a plain
   * View.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * Only bind calls this, after checking every argument for null, so no field is ever null.
   */
  private ActivityRadioBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull FloatingActionButton fabSave, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarBinding toolbarTop) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.fabSave = fabSave;
    this.recyclerView = recyclerView;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never asks the inflater to attach, so the returned view is always this layout's root;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_radio, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent may be true only when a parent is passed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRadioBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Each failed lookup breaks here to the throw, skipping the constructor, with id left holding
    // the id that was absent.
    missingId: {
      id = R.id.bottom_app_bar;
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.fab_save;
      FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
      if (fabSave == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The lookup searches only rootView's children, and the result is cast on assignment, so a
      // wrong view class fails with ClassCastException rather than the missing-view message.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // Created right after its root is found; this is the last lookup before the binding is
      // built.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      // Casts the root to ConstraintLayout only after every child check has passed.
      return new ActivityRadioBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation,
          fabSave, recyclerView, binding_toolbarTop);
    }
    // getResourceName returns package:type/entry form. If fab_save is absent, id still equals
    // R.id.fab_save and the message ends in :id/fab_save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the views of the activity_project layout, a list with a floating add button and bottom app
 * bar, as typed fields. inflate creates the layout and forwards its root to bind, while bind can
 * also be called on a tree inflated elsewhere. bind confirms each required child exists, in the
 * order written, and either returns a complete instance or throws with the resource name of the
 * first absent view.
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

public final class ActivityProjectBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final FloatingActionButton fabAddNew;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Holds the included toolbar's own binding object rather than its root View.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * Private, so bind is the only way to build an instance and all fields stay non-null.
   */
  private ActivityProjectBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull FloatingActionButton fabAddNew, @NonNull RecyclerView recyclerView,
      @NonNull ToolbarBinding toolbarTop) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.fabAddNew = fabAddNew;
    this.recyclerView = recyclerView;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater size the layout for that
    // parent and still return this layout's root for bind.
    View root = inflater.inflate(R.layout.activity_project, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent set to true fails here, so callers that attach
      // must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProjectBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // A break from this block skips the constructor call and leads to the throw below, with id
    // still set to the view that was not found.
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

      // This id constant is camelCase, unlike the snake_case ids around it; renaming it in the
      // layout requires the same change here.
      id = R.id.fabAddNew;
      FloatingActionButton fabAddNew = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNew == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The generic lookup casts on assignment, so a view with this id that is not a RecyclerView
      // throws ClassCastException instead of being reported missing.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // Built only after the toolbar root passed its null check.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      // The root is cast to ConstraintLayout here; a layout with a different root class throws
      // ClassCastException at this point.
      return new ActivityProjectBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation,
          fabAddNew, recyclerView, binding_toolbarTop);
    }
    // Turns the int id into package:type/entry text. For example, if only recycler_view is absent,
    // the message ends in :id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

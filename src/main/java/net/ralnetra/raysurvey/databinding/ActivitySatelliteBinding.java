/*
 * Binds the views of the activity_satellite layout to typed fields so callers can reach them
 * without their own lookups. inflate builds the view tree and passes its root to bind, and bind
 * can also be called on a root that already exists. bind checks each required child id in a fixed
 * order and builds the object only when all are present. The first id it cannot find ends the
 * search and is named in a NullPointerException.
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

public final class ActivitySatelliteBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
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

  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * Private, so every instance comes from bind, after each view has been checked for null.
   */
  private ActivitySatelliteBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivitySatelliteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to LayoutInflater with attachToRoot false, so the root gets layout params from
   * that parent without being added twice. When attachToParent is true, the parent must be
   * non-null because addView is called on it directly.
   */
  @NonNull
  public static ActivitySatelliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_satellite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySatelliteBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves in id the one that failed, and
    // that id is reported below.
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
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      // Looked up as a plain View because it is wrapped by ToolbarBinding.bind; anything that call
      // throws leaves this method directly, without the missing-id message.
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even after
      // every child lookup has succeeded.
      return new ActivitySatelliteBinding((ConstraintLayout) rootView, bottomAppBar,
          bottomNavigation, fabSave, recyclerView, binding_toolbarTop);
    }
    // getResourceName yields "package:type/entry", for example
    // "net.ralnetra.raysurvey:id/fab_save".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

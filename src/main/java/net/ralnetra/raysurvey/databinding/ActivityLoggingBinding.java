/*
 * Binds the views of the activity_logging layout to typed fields, so callers reach them without
 * repeated lookups. inflate builds the view tree and hands its root to bind. bind looks up each
 * required child by id and wraps the included toolbar in its own binding. It either returns a
 * fully populated instance or throws, naming the first id it could not find.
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

/**
 * The binding class used with the `activity_logging` layout file.
 */
@SuppressWarnings("unused")
public final class ActivityLoggingBinding implements ViewBinding {

  /**
   * The layout's outermost view, which is private here and exposed through getRoot.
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
   * The included toolbar layout is held as its own binding object rather than as a single view.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * The constructor is private, so instances come only from bind, which passes a found, non-null
   * view for every argument.
   */
  private ActivityLoggingBinding(@NonNull ConstraintLayout rootView,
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
  public static ActivityLoggingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoggingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it. Attaching is left
    // to the next step, so this call returns the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_logging, parent, false);
    // When attachToParent is true, a non-null parent is required.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoggingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break skips the return and falls through to the throw, with id still holding the failed
    // lookup. Because the lookups run in a fixed order, if both fab_save and toolbar_top are
    // missing, fab_save is the one reported.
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
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // The toolbar's own children are resolved by ToolbarBinding.bind, not here.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new ActivityLoggingBinding((ConstraintLayout) rootView, bottomAppBar,
          bottomNavigation, fabSave, recyclerView, binding_toolbarTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds activity_bluetooth to final typed fields: a constraint-layout root holding a switch, a
 * bottom app bar, a coordinator layout, a floating action button, a recycler view and an included
 * toolbar. inflate builds the tree and calls bind. bind looks up each id beneath the root in a
 * fixed order and builds the binding only if all six are present. The first missing id is reported
 * through a NullPointerException, and no binding is returned.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

import net.ralnetra.raysurvey.R;

public final class ActivityBluetoothBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the given view to ConstraintLayout only at the end, after
   * the six lookups.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchMaterial autoConnect;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final FloatingActionButton fabConnect;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ToolbarBinding toolbarTop;

  private ActivityBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchMaterial autoConnect, @NonNull BottomAppBar bottomAppBar,
      @NonNull CoordinatorLayout bottomNavigation, @NonNull FloatingActionButton fabConnect,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarBinding toolbarTop) {
    this.rootView = rootView;
    this.autoConnect = autoConnect;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.fabConnect = fabConnect;
    this.recyclerView = recyclerView;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent-derived layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bluetooth, parent, false);
    // parent.addView needs a non-null parent, so attachToParent true with a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The search covers every descendant below the root, so nesting depth does not matter. If an
    // id is repeated, the first match in child order wins.
    missingId: {
      id = R.id.auto_connect;
      SwitchMaterial autoConnect = ViewBindings.findChildViewById(rootView, id);
      if (autoConnect == null) {
        break missingId;
      }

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

      id = R.id.fab_connect;
      FloatingActionButton fabConnect = ViewBindings.findChildViewById(rootView, id);
      if (fabConnect == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      // The included toolbar's root is fetched as a plain View and then passed to
      // ToolbarBinding.bind, which gives typed access to its children.
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      return new ActivityBluetoothBinding((ConstraintLayout) rootView, autoConnect, bottomAppBar,
          bottomNavigation, fabConnect, recyclerView, binding_toolbarTop);
    }
    // Example: if fab_connect is absent but auto_connect, bottom_app_bar and bottom_navigation
    // were found, id is R.id.fab_connect. The message names it, and recycler_view and toolbar_top
    // are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

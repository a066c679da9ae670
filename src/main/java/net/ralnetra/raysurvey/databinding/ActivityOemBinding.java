/*
 * Wraps the views of the activity_oem layout in one object, so callers reach each child as a typed
 * field instead of looking it up again. A caller either calls inflate, which builds the layout and
 * hands its root to bind, or calls bind directly on a view tree it already has. bind checks every
 * required child in a fixed order. It either returns a fully filled instance or throws, naming the
 * first id it could not find. The included toolbar is exposed as its own ToolbarBinding rather
 * than as a raw view.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.ralnetra.raysurvey.R;

public final class ActivityOemBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the View return type of
   * ViewBinding to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final MaterialCardView deviceOem;

  @NonNull
  public final FloatingActionButton fabSelectFile;

  @NonNull
  public final LinearLayout llDeviceOem;

  @NonNull
  public final LinearProgressIndicator progressBar;

  /**
   * Holds the nested binding for the included toolbar, not a View, so the toolbar's children are
   * reached through this object's own fields.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final TextView txtOemInfo;

  /**
   * The constructor is private, so bind is the only way to build an instance; because bind
   * null-checks every argument first, every field is declared non-null.
   */
  private ActivityOemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull MaterialCardView deviceOem, @NonNull FloatingActionButton fabSelectFile,
      @NonNull LinearLayout llDeviceOem, @NonNull LinearProgressIndicator progressBar,
      @NonNull ToolbarBinding toolbarTop, @NonNull TextView txtOemInfo) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.deviceOem = deviceOem;
    this.fabSelectFile = fabSelectFile;
    this.llDeviceOem = llDeviceOem;
    this.progressBar = progressBar;
    this.toolbarTop = toolbarTop;
    this.txtOemInfo = txtOemInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent, when given, only supplies layout params, and
    // attaching is done by hand below. This way bind always receives the inflated layout root
    // rather than the parent that inflate would otherwise return.
    View root = inflater.inflate(R.layout.activity_oem, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // The labelled block is the single failure exit. Each break skips the return and lands on the
    // throw below, with id still holding the lookup that failed.
    missingId: {
      id = R.id.bottom_app_bar;
      // findChildViewById searches the children of rootView, not rootView itself. Its generic
      // result is cast to the declared type on assignment, so a view with this id but of another
      // class throws ClassCastException instead of being reported missing.
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.device_oem;
      MaterialCardView deviceOem = ViewBindings.findChildViewById(rootView, id);
      if (deviceOem == null) {
        break missingId;
      }

      id = R.id.fab_select_file;
      FloatingActionButton fabSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (fabSelectFile == null) {
        break missingId;
      }

      id = R.id.ll_device_oem;
      LinearLayout llDeviceOem = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceOem == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // The nested binding is built as soon as its root is found, before txt_oem_info is checked,
      // so an error from it surfaces ahead of a missing txt_oem_info.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.txt_oem_info;
      TextView txtOemInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtOemInfo == null) {
        break missingId;
      }

      // Assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all lookups have already succeeded.
      return new ActivityOemBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation,
          deviceOem, fabSelectFile, llDeviceOem, progressBar, binding_toolbarTop, txtOemInfo);
    }
    // getResourceName turns the int id into package:type/entry form. For example, with
    // bottom_app_bar present but bottom_navigation absent, id still equals R.id.bottom_navigation
    // and the message ends in :id/bottom_navigation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

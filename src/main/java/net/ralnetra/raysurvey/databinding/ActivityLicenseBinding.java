/*
 * Binds the activity_license layout to typed fields for its eight required children: the bottom
 * bar and its coordinator, the fabSelectFile button, two cards, two text views, and the included
 * toolbar wrapped as a ToolbarBinding. inflate builds the tree and hands it to bind, which
 * resolves children by ID in a fixed order and constructs the holder only when all of them exist.
 * Because the constructor is private, instances come only from inflate or bind.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import net.ralnetra.raysurvey.R;

public final class ActivityLicenseBinding implements ViewBinding {
  /**
   * Private; getRoot returns it with the ConstraintLayout type that bind casts to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final FloatingActionButton fabSelectFile;

  /**
   * mcvLicense and mcvLicenseInfo share a type, so only their IDs tell them apart in bind.
   */
  @NonNull
  public final MaterialCardView mcvLicense;

  @NonNull
  public final MaterialCardView mcvLicenseInfo;

  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final TextView txtExpireDate;

  @NonNull
  public final TextView txtStatus;

  private ActivityLicenseBinding(@NonNull ConstraintLayout rootView, @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation, @NonNull FloatingActionButton fabSelectFile, @NonNull MaterialCardView mcvLicense, @NonNull MaterialCardView mcvLicenseInfo, @NonNull ToolbarBinding toolbarTop, @NonNull TextView txtExpireDate, @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.fabSelectFile = fabSelectFile;
    this.mcvLicense = mcvLicense;
    this.mcvLicenseInfo = mcvLicenseInfo;
    this.toolbarTop = toolbarTop;
    this.txtExpireDate = txtExpireDate;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is forced false so the returned view is the layout root, not parent; attaching
    // happens below.
    View root = inflater.inflate(R.layout.activity_license, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the failing lookup's ID. For example, if mcv_license_info is
    // absent, the error names it, and txt_expire_date and txt_status are never checked.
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

      id = R.id.fab_select_file;
      FloatingActionButton fabSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (fabSelectFile == null) {
        break missingId;
      }

      id = R.id.mcv_license;
      MaterialCardView mcvLicense = ViewBindings.findChildViewById(rootView, id);
      if (mcvLicense == null) {
        break missingId;
      }

      id = R.id.mcv_license_info;
      MaterialCardView mcvLicenseInfo = ViewBindings.findChildViewById(rootView, id);
      if (mcvLicenseInfo == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // The toolbar is bound before txt_expire_date and txt_status are checked, so a missing text
      // view surfaces only after this binding has been built.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.txt_expire_date;
      TextView txtExpireDate = ViewBindings.findChildViewById(rootView, id);
      if (txtExpireDate == null) {
        break missingId;
      }

      id = R.id.txt_status;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException.
      return new ActivityLicenseBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation, fabSelectFile, mcvLicense, mcvLicenseInfo, binding_toolbarTop, txtExpireDate, txtStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

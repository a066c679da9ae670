/*
 * Wraps the views of the activity_operation layout: buttons, text input wrappers, several
 * MaterialSpinner fields and a scroll container. It exposes them as typed fields. inflate builds
 * the layout and passes its root to bind, and bind may also be called directly on an existing
 * tree. bind checks each required child in the order written and stops at the first one that is
 * absent, throwing with that view's resource name. The toolbar is checked last here and is wrapped
 * in its own ToolbarBinding, so its children are reached through that nested object.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import net.obnevik.ui.views.MaterialSpinner;
import net.ralnetra.raysurvey.R;

public final class ActivityOperationBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot, which gives callers the ConstraintLayout type directly
   * instead of a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final MaterialButton btnSetHere;

  @NonNull
  public final MaterialButton btnUseKnownPoint;

  @NonNull
  public final FloatingActionButton fabSave;

  /**
   * These fields hold the TextInputLayout wrappers, not the text fields inside them, so entered
   * text is read through each wrapper's inner edit text.
   */
  @NonNull
  public final TextInputLayout itemAntennaHeight;

  @NonNull
  public final TextInputLayout itemBaseStationId;

  @NonNull
  public final TextInputLayout itemBaseStationName;

  /**
   * Declared as MaterialSpinner even though it shares the item prefix of the text input fields;
   * bind assigns the found view to that type, so the layout must use the same class.
   */
  @NonNull
  public final MaterialSpinner itemCoordinateSystem;

  @NonNull
  public final TextInputLayout itemHeight;

  @NonNull
  public final TextInputLayout itemLatitude;

  @NonNull
  public final TextInputLayout itemLongitude;

  @NonNull
  public final MaterialSpinner msBaseRadioLinkType;

  @NonNull
  public final MaterialSpinner msFormat;

  @NonNull
  public final MaterialSpinner msOperationMode;

  @NonNull
  public final MaterialSpinner msRtkLinkType;

  @NonNull
  public final NestedScrollView nsvBase;

  /**
   * A nested binding rather than a View; it is built by ToolbarBinding.bind from the included
   * toolbar's root.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * Arguments are positional and several share a type. Swapping two TextInputLayout or two
   * MaterialSpinner arguments in the call in bind would still compile and would silently attach a
   * field to the wrong view.
   */
  private ActivityOperationBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull MaterialButton btnSetHere, @NonNull MaterialButton btnUseKnownPoint,
      @NonNull FloatingActionButton fabSave, @NonNull TextInputLayout itemAntennaHeight,
      @NonNull TextInputLayout itemBaseStationId, @NonNull TextInputLayout itemBaseStationName,
      @NonNull MaterialSpinner itemCoordinateSystem, @NonNull TextInputLayout itemHeight,
      @NonNull TextInputLayout itemLatitude, @NonNull TextInputLayout itemLongitude,
      @NonNull MaterialSpinner msBaseRadioLinkType, @NonNull MaterialSpinner msFormat,
      @NonNull MaterialSpinner msOperationMode, @NonNull MaterialSpinner msRtkLinkType,
      @NonNull NestedScrollView nsvBase, @NonNull ToolbarBinding toolbarTop) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.btnSetHere = btnSetHere;
    this.btnUseKnownPoint = btnUseKnownPoint;
    this.fabSave = fabSave;
    this.itemAntennaHeight = itemAntennaHeight;
    this.itemBaseStationId = itemBaseStationId;
    this.itemBaseStationName = itemBaseStationName;
    this.itemCoordinateSystem = itemCoordinateSystem;
    this.itemHeight = itemHeight;
    this.itemLatitude = itemLatitude;
    this.itemLongitude = itemLongitude;
    this.msBaseRadioLinkType = msBaseRadioLinkType;
    this.msFormat = msFormat;
    this.msOperationMode = msOperationMode;
    this.msRtkLinkType = msRtkLinkType;
    this.nsvBase = nsvBase;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOperationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, even when attachToParent is true. Passing true to LayoutInflater
    // would make it return the parent, and bind would then search the parent instead of this
    // layout's root.
    View root = inflater.inflate(R.layout.activity_operation, parent, false);
    if (attachToParent) {
      // Assumes a non-null parent whenever attachToParent is true, because addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOperationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Acts as a goto-style exit: any break jumps past the return to the throw after the block, and
    // id then names the lookup that failed.
    missingId: {
      id = R.id.bottom_app_bar;
      // The lookup scans the children of rootView, not rootView itself. The generic result is cast
      // on assignment, so a view with this id but a different class throws ClassCastException
      // rather than being reported as missing.
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btn_set_here;
      MaterialButton btnSetHere = ViewBindings.findChildViewById(rootView, id);
      if (btnSetHere == null) {
        break missingId;
      }

      id = R.id.btn_use_known_point;
      MaterialButton btnUseKnownPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnUseKnownPoint == null) {
        break missingId;
      }

      id = R.id.fab_save;
      FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
      if (fabSave == null) {
        break missingId;
      }

      id = R.id.item_antenna_height;
      TextInputLayout itemAntennaHeight = ViewBindings.findChildViewById(rootView, id);
      if (itemAntennaHeight == null) {
        break missingId;
      }

      id = R.id.item_base_station_id;
      TextInputLayout itemBaseStationId = ViewBindings.findChildViewById(rootView, id);
      if (itemBaseStationId == null) {
        break missingId;
      }

      id = R.id.item_base_station_name;
      TextInputLayout itemBaseStationName = ViewBindings.findChildViewById(rootView, id);
      if (itemBaseStationName == null) {
        break missingId;
      }

      id = R.id.item_coordinate_system;
      // If this view is not a MaterialSpinner, the failure is a ClassCastException at this
      // assignment, not the missing-view exception.
      MaterialSpinner itemCoordinateSystem = ViewBindings.findChildViewById(rootView, id);
      if (itemCoordinateSystem == null) {
        break missingId;
      }

      id = R.id.item_height;
      TextInputLayout itemHeight = ViewBindings.findChildViewById(rootView, id);
      if (itemHeight == null) {
        break missingId;
      }

      id = R.id.item_latitude;
      TextInputLayout itemLatitude = ViewBindings.findChildViewById(rootView, id);
      if (itemLatitude == null) {
        break missingId;
      }

      id = R.id.item_longitude;
      TextInputLayout itemLongitude = ViewBindings.findChildViewById(rootView, id);
      if (itemLongitude == null) {
        break missingId;
      }

      id = R.id.ms_base_radio_link_type;
      MaterialSpinner msBaseRadioLinkType = ViewBindings.findChildViewById(rootView, id);
      if (msBaseRadioLinkType == null) {
        break missingId;
      }

      id = R.id.ms_format;
      MaterialSpinner msFormat = ViewBindings.findChildViewById(rootView, id);
      if (msFormat == null) {
        break missingId;
      }

      id = R.id.ms_operation_mode;
      MaterialSpinner msOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (msOperationMode == null) {
        break missingId;
      }

      id = R.id.ms_rtk_link_type;
      MaterialSpinner msRtkLinkType = ViewBindings.findChildViewById(rootView, id);
      if (msRtkLinkType == null) {
        break missingId;
      }

      id = R.id.nsv_base;
      NestedScrollView nsvBase = ViewBindings.findChildViewById(rootView, id);
      if (nsvBase == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always gets a found view.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      // The root cast to ConstraintLayout happens only here, after every lookup has passed, so a
      // root of another type fails with ClassCastException at the last step.
      return new ActivityOperationBinding((ConstraintLayout) rootView, bottomAppBar,
          bottomNavigation, btnSetHere, btnUseKnownPoint, fabSave, itemAntennaHeight,
          itemBaseStationId, itemBaseStationName, itemCoordinateSystem, itemHeight, itemLatitude,
          itemLongitude, msBaseRadioLinkType, msFormat, msOperationMode, msRtkLinkType, nsvBase,
          binding_toolbarTop);
    }
    // Converts the failing int id into package:type/entry form. If only item_latitude is absent,
    // id still equals R.id.item_latitude and the message ends in :id/item_latitude.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partly filled binding, so a returned instance never holds a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

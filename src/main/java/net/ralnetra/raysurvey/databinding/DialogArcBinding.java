/*
 * Binds the dialog_arc layout, whose root is a ConstraintLayout, to fifteen typed fields: the
 * toolbar with title and two image buttons, a bottom bar with a save button, three spinners and
 * five text-input fields. inflate builds the view tree and hands it to bind, and bind can also
 * wrap a tree inflated elsewhere. bind checks the ids one at a time in a fixed order and builds
 * the holder only when every view exists. The root is kept private and is reached through getRoot.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.views.MaterialSpinner;
import net.ralnetra.raysurvey.R;

public final class DialogArcBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final FloatingActionButton fabSave;

  /**
   * The spinner type comes from a separate view library, and bind only checks that a view with
   * this id exists before assigning it to this type.
   */
  @NonNull
  public final MaterialSpinner itemCoordinateSystem;

  @NonNull
  public final MaterialSpinner itemDrawMode;

  @NonNull
  public final TextInputLayout itemEndAngle;

  @NonNull
  public final TextInputLayout itemName;

  @NonNull
  public final TextInputLayout itemRadius;

  @NonNull
  public final TextInputLayout itemStartAngle;

  @NonNull
  public final TextInputLayout itemStep;

  @NonNull
  public final MaterialSpinner itemStepMode;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogArcBinding(@NonNull ConstraintLayout rootView, @NonNull BottomAppBar bottomAppBar,
      @NonNull CoordinatorLayout bottomNavigation, @NonNull ImageButton btnHelp,
      @NonNull ImageButton buttonBack, @NonNull FloatingActionButton fabSave,
      @NonNull MaterialSpinner itemCoordinateSystem, @NonNull MaterialSpinner itemDrawMode,
      @NonNull TextInputLayout itemEndAngle, @NonNull TextInputLayout itemName,
      @NonNull TextInputLayout itemRadius, @NonNull TextInputLayout itemStartAngle,
      @NonNull TextInputLayout itemStep, @NonNull MaterialSpinner itemStepMode,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.btnHelp = btnHelp;
    this.buttonBack = buttonBack;
    this.fabSave = fabSave;
    this.itemCoordinateSystem = itemCoordinateSystem;
    this.itemDrawMode = itemDrawMode;
    this.itemEndAngle = itemEndAngle;
    this.itemName = itemName;
    this.itemRadius = itemRadius;
    this.itemStartAngle = itemStartAngle;
    this.itemStep = itemStep;
    this.itemStepMode = itemStepMode;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogArcBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root has no parent layout params and is not
    // in any hierarchy until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogArcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView gives the same tree as attaching
    // directly, while bind still receives the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.dialog_arc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogArcBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by its resource name.
    int id;
    // The labeled block holds the only normal exit. Each failed lookup breaks to the error path
    // below, and id still names the view that was not found.
    missingId: {
      id = R.id.bottom_app_bar;
      // findChildViewById returns a generic type, so a view that has the right id but another
      // class fails at this assignment with ClassCastException instead of reaching the error path.
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      // Example: if btn_help alone is absent, the first two lookups pass, id holds R.id.btn_help
      // when the break fires, and the message ends with that id's resource name.
      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.fab_save;
      FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
      if (fabSave == null) {
        break missingId;
      }

      id = R.id.item_coordinate_system;
      MaterialSpinner itemCoordinateSystem = ViewBindings.findChildViewById(rootView, id);
      if (itemCoordinateSystem == null) {
        break missingId;
      }

      id = R.id.item_draw_mode;
      MaterialSpinner itemDrawMode = ViewBindings.findChildViewById(rootView, id);
      if (itemDrawMode == null) {
        break missingId;
      }

      id = R.id.item_end_angle;
      TextInputLayout itemEndAngle = ViewBindings.findChildViewById(rootView, id);
      if (itemEndAngle == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextInputLayout itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_radius;
      TextInputLayout itemRadius = ViewBindings.findChildViewById(rootView, id);
      if (itemRadius == null) {
        break missingId;
      }

      id = R.id.item_start_angle;
      TextInputLayout itemStartAngle = ViewBindings.findChildViewById(rootView, id);
      if (itemStartAngle == null) {
        break missingId;
      }

      id = R.id.item_step;
      TextInputLayout itemStep = ViewBindings.findChildViewById(rootView, id);
      if (itemStep == null) {
        break missingId;
      }

      id = R.id.item_step_mode;
      MaterialSpinner itemStepMode = ViewBindings.findChildViewById(rootView, id);
      if (itemStepMode == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // toolbar is checked last, so a layout that lacks both title and toolbar reports only title.
      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast happens only after all fifteen lookups succeed.
      return new DialogArcBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation,
          btnHelp, buttonBack, fabSave, itemCoordinateSystem, itemDrawMode, itemEndAngle, itemName,
          itemRadius, itemStartAngle, itemStep, itemStepMode, title, toolbar);
    }
    // getResourceName turns the int id into a readable name in package:type/entry form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

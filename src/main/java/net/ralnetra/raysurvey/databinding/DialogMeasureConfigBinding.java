/*
 * Wraps the dialog_measure_config layout in an object whose final fields point straight at its
 * views, so callers can use them without calling findViewById. Both inflate overloads build the
 * tree and pass its root to bind, and bind can also be applied to an existing tree. bind searches
 * for all twenty-one required child views in one fixed order, and only after every search has
 * succeeded does it pass them to the private constructor. The first missing id ends the search and
 * produces a NullPointerException whose message carries that id's resource name, so callers never
 * receive a partly filled binding.
 */
package net.ralnetra.raysurvey.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.views.MaterialSpinner;
import net.ralnetra.raysurvey.R;

/**
 * Constructed only inside bind, and nothing can reassign its fields afterwards.
 */
public final class DialogMeasureConfigBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to ConstraintLayout, so a tree with any
   * other root class cannot be bound.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  /**
   * A CoordinatorLayout nested inside the ConstraintLayout root, not the root itself.
   */
  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final MaterialButton btnAverage;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final MaterialButton btnTilt;

  @NonNull
  public final MaterialButton btnTopo;

  @NonNull
  public final ImageButton buttonBack;

  /**
   * Typed as FrameLayout, as is clTilt, even though clConfig is a MaterialCardView, so only
   * FrameLayout methods are available on them without a cast.
   */
  @NonNull
  public final FrameLayout clAverage;

  @NonNull
  public final MaterialCardView clConfig;

  @NonNull
  public final FrameLayout clTilt;

  @NonNull
  public final FloatingActionButton fabSave;

  /**
   * The toggle group itself. measureMode below is a separate text view, and code reading the
   * selected option has to query this field.
   */
  @NonNull
  public final MaterialButtonToggleGroup mbtMeasureMode;

  @NonNull
  public final MaterialTextView measureMode;

  /**
   * The layout view must be net.obnevik.ui.views.MaterialSpinner or a subclass. Otherwise the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialSpinner msStd;

  @NonNull
  public final SwitchMaterial switchAutoStop;

  @NonNull
  public final SwitchMaterial switchLoging;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * The edit text itself, so its text can be read directly.
   */
  @NonNull
  public final TextInputEditText txtHeight;

  /**
   * A TextInputLayout rather than an edit text, like txtSeconds. Reading or setting its text goes
   * through getEditText(), which returns null if the layout holds no EditText.
   */
  @NonNull
  public final TextInputLayout txtMinute;

  @NonNull
  public final TextInputLayout txtSeconds;

  /**
   * Private, so a binding exists only after bind has found every view; it stores the references
   * without checking them.
   */
  private DialogMeasureConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull MaterialButton btnAverage, @NonNull ImageButton btnHelp,
      @NonNull MaterialButton btnTilt, @NonNull MaterialButton btnTopo,
      @NonNull ImageButton buttonBack, @NonNull FrameLayout clAverage,
      @NonNull MaterialCardView clConfig, @NonNull FrameLayout clTilt,
      @NonNull FloatingActionButton fabSave, @NonNull MaterialButtonToggleGroup mbtMeasureMode,
      @NonNull MaterialTextView measureMode, @NonNull MaterialSpinner msStd,
      @NonNull SwitchMaterial switchAutoStop, @NonNull SwitchMaterial switchLoging,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar,
      @NonNull TextInputEditText txtHeight, @NonNull TextInputLayout txtMinute,
      @NonNull TextInputLayout txtSeconds) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.btnAverage = btnAverage;
    this.btnHelp = btnHelp;
    this.btnTilt = btnTilt;
    this.btnTopo = btnTopo;
    this.buttonBack = buttonBack;
    this.clAverage = clAverage;
    this.clConfig = clConfig;
    this.clTilt = clTilt;
    this.fabSave = fabSave;
    this.mbtMeasureMode = mbtMeasureMode;
    this.measureMode = measureMode;
    this.msStd = msStd;
    this.switchAutoStop = switchAutoStop;
    this.switchLoging = switchLoging;
    this.title = title;
    this.toolbar = toolbar;
    this.txtHeight = txtHeight;
    this.txtMinute = txtMinute;
    this.txtSeconds = txtSeconds;
  }

  /**
   * Returns the same view that was passed to bind, which is also the root that inflate produced.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root receives no LayoutParams from a container and is returned
   * unattached.
   */
  @NonNull
  public static DialogMeasureConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMeasureConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the result is the layout's own root even when the
    // caller asked for attachment. The parent, if given, is still used to build that root's
    // LayoutParams.
    View root = inflater.inflate(R.layout.dialog_measure_config, parent, false);
    // addView runs before bind. With attachToParent true, a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static DialogMeasureConfigBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when a lookup fails it still holds the id that was not found.
    int id;
    // Any break jumps past the return statement to the code that builds the error message.
    missingId: {
      id = R.id.bottom_app_bar;
      // The lookup result is assigned to the declared class. A matching id on a view of another
      // class throws ClassCastException here instead of taking the missing-view path.
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btn_average;
      MaterialButton btnAverage = ViewBindings.findChildViewById(rootView, id);
      if (btnAverage == null) {
        break missingId;
      }

      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_tilt;
      MaterialButton btnTilt = ViewBindings.findChildViewById(rootView, id);
      if (btnTilt == null) {
        break missingId;
      }

      id = R.id.btn_topo;
      MaterialButton btnTopo = ViewBindings.findChildViewById(rootView, id);
      if (btnTopo == null) {
        break missingId;
      }

      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cl_average;
      FrameLayout clAverage = ViewBindings.findChildViewById(rootView, id);
      if (clAverage == null) {
        break missingId;
      }

      id = R.id.cl_config;
      MaterialCardView clConfig = ViewBindings.findChildViewById(rootView, id);
      if (clConfig == null) {
        break missingId;
      }

      id = R.id.cl_tilt;
      FrameLayout clTilt = ViewBindings.findChildViewById(rootView, id);
      if (clTilt == null) {
        break missingId;
      }

      id = R.id.fab_save;
      FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
      if (fabSave == null) {
        break missingId;
      }

      id = R.id.mbt_measure_mode;
      MaterialButtonToggleGroup mbtMeasureMode = ViewBindings.findChildViewById(rootView, id);
      if (mbtMeasureMode == null) {
        break missingId;
      }

      id = R.id.measure_mode;
      MaterialTextView measureMode = ViewBindings.findChildViewById(rootView, id);
      if (measureMode == null) {
        break missingId;
      }

      id = R.id.ms_std;
      MaterialSpinner msStd = ViewBindings.findChildViewById(rootView, id);
      if (msStd == null) {
        break missingId;
      }

      id = R.id.switch_auto_stop;
      SwitchMaterial switchAutoStop = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoStop == null) {
        break missingId;
      }

      id = R.id.switch_loging;
      SwitchMaterial switchLoging = ViewBindings.findChildViewById(rootView, id);
      if (switchLoging == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_height;
      TextInputEditText txtHeight = ViewBindings.findChildViewById(rootView, id);
      if (txtHeight == null) {
        break missingId;
      }

      id = R.id.txt_minute;
      TextInputLayout txtMinute = ViewBindings.findChildViewById(rootView, id);
      if (txtMinute == null) {
        break missingId;
      }

      id = R.id.txt_seconds;
      TextInputLayout txtSeconds = ViewBindings.findChildViewById(rootView, id);
      if (txtSeconds == null) {
        break missingId;
      }

      // Runs only after all twenty-one lookups succeeded, and the root cast fails unless rootView
      // is a ConstraintLayout.
      return new DialogMeasureConfigBinding((ConstraintLayout) rootView, bottomAppBar,
          bottomNavigation, btnAverage, btnHelp, btnTilt, btnTopo, buttonBack, clAverage, clConfig,
          clTilt, fabSave, mbtMeasureMode, measureMode, msStd, switchAutoStop, switchLoging, title,
          toolbar, txtHeight, txtMinute, txtSeconds);
    }
    // Example: without R.id.ms_std in the layout, the thirteen lookups before it succeed, id is
    // left at R.id.ms_std, and the message names it in getResourceName's package:type/entry form,
    // ending in id/ms_std.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

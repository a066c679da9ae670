/*
 * Wraps the dialog_measure_std layout in an object whose typed fields point at its views, so
 * callers need no repeated findViewById calls. Either inflate method creates the layout and passes
 * the new root to bind, or a caller passes an already inflated root to bind directly. bind
 * resolves every child by resource ID and throws a NullPointerException naming the first ID it
 * cannot find. Otherwise it builds an immutable holder whose root is the ConstraintLayout. The
 * fields cover a bottom app bar with a save button, a progress indicator, a GraphView plot and the
 * txt* text views inside the view_result container.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.jjoe64.graphview.GraphView;

import net.ralnetra.raysurvey.R;

public final class DialogMeasureStdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final FloatingActionButton fabSave;

  @NonNull
  public final LinearProgressIndicator progressBar;

  /**
   * Chart view from the GraphView library; this class only holds the reference and adds no series
   * or axes to it.
   */
  @NonNull
  public final GraphView scatterPlotHr;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final MaterialTextView txtEAvg;

  @NonNull
  public final MaterialTextView txtEMax;

  @NonNull
  public final MaterialTextView txtEMin;

  @NonNull
  public final MaterialTextView txtHAvg;

  @NonNull
  public final MaterialTextView txtHMax;

  @NonNull
  public final MaterialTextView txtHMin;

  @NonNull
  public final MaterialTextView txtNAvg;

  @NonNull
  public final MaterialTextView txtNMax;

  @NonNull
  public final MaterialTextView txtNMin;

  @NonNull
  public final MaterialTextView txtPointCount;

  @NonNull
  public final MaterialTextView txtSigmaH;

  @NonNull
  public final MaterialTextView txtSigmaHstd;

  /**
   * Like every field here, it must exist in the inflated layout whatever its visibility, or bind
   * throws before any binding is built.
   */
  @NonNull
  public final LinearLayout viewResult;

  /**
   * Arguments are positional and most are MaterialTextView, so swapping two would still compile
   * but point fields at the wrong views; the order must match the call at the end of bind.
   */
  private DialogMeasureStdBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull ImageButton buttonBack, @NonNull FloatingActionButton fabSave,
      @NonNull LinearProgressIndicator progressBar, @NonNull GraphView scatterPlotHr,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar,
      @NonNull MaterialTextView txtEAvg, @NonNull MaterialTextView txtEMax,
      @NonNull MaterialTextView txtEMin, @NonNull MaterialTextView txtHAvg,
      @NonNull MaterialTextView txtHMax, @NonNull MaterialTextView txtHMin,
      @NonNull MaterialTextView txtNAvg, @NonNull MaterialTextView txtNMax,
      @NonNull MaterialTextView txtNMin, @NonNull MaterialTextView txtPointCount,
      @NonNull MaterialTextView txtSigmaH, @NonNull MaterialTextView txtSigmaHstd,
      @NonNull LinearLayout viewResult) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.buttonBack = buttonBack;
    this.fabSave = fabSave;
    this.progressBar = progressBar;
    this.scatterPlotHr = scatterPlotHr;
    this.title = title;
    this.toolbar = toolbar;
    this.txtEAvg = txtEAvg;
    this.txtEMax = txtEMax;
    this.txtEMin = txtEMin;
    this.txtHAvg = txtHAvg;
    this.txtHMax = txtHMax;
    this.txtHMin = txtHMin;
    this.txtNAvg = txtNAvg;
    this.txtNMax = txtNMax;
    this.txtNMin = txtNMin;
    this.txtPointCount = txtPointCount;
    this.txtSigmaH = txtSigmaH;
    this.txtSigmaHstd = txtSigmaHstd;
    this.viewResult = viewResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that was passed to bind, the same instance on every call.
    return rootView;
  }

  @NonNull
  public static DialogMeasureStdBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes get no parent to resolve against and
    // the view is not attached; the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMeasureStdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, even when attachToParent is true: a given parent then
    // only supplies layout parameters, and inflate returns the new root itself rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.dialog_measure_std, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation; a true flag with a null parent throws a
      // NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMeasureStdBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Labelled block: a failed lookup breaks out past the constructor call to the throw below,
    // with id still holding the ID that failed.
    missingId: {
      // id is set before each lookup so that, after a break, it names the view just searched for;
      // if bottom_navigation alone were absent, the message would name bottom_navigation, not
      // bottom_app_bar.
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

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scatter_plot_hr;
      GraphView scatterPlotHr = ViewBindings.findChildViewById(rootView, id);
      if (scatterPlotHr == null) {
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

      id = R.id.txt_e_avg;
      MaterialTextView txtEAvg = ViewBindings.findChildViewById(rootView, id);
      if (txtEAvg == null) {
        break missingId;
      }

      id = R.id.txt_e_max;
      MaterialTextView txtEMax = ViewBindings.findChildViewById(rootView, id);
      if (txtEMax == null) {
        break missingId;
      }

      id = R.id.txt_e_min;
      MaterialTextView txtEMin = ViewBindings.findChildViewById(rootView, id);
      if (txtEMin == null) {
        break missingId;
      }

      id = R.id.txt_h_avg;
      MaterialTextView txtHAvg = ViewBindings.findChildViewById(rootView, id);
      if (txtHAvg == null) {
        break missingId;
      }

      id = R.id.txt_h_max;
      MaterialTextView txtHMax = ViewBindings.findChildViewById(rootView, id);
      if (txtHMax == null) {
        break missingId;
      }

      id = R.id.txt_h_min;
      MaterialTextView txtHMin = ViewBindings.findChildViewById(rootView, id);
      if (txtHMin == null) {
        break missingId;
      }

      id = R.id.txt_n_avg;
      MaterialTextView txtNAvg = ViewBindings.findChildViewById(rootView, id);
      if (txtNAvg == null) {
        break missingId;
      }

      id = R.id.txt_n_max;
      MaterialTextView txtNMax = ViewBindings.findChildViewById(rootView, id);
      if (txtNMax == null) {
        break missingId;
      }

      id = R.id.txt_n_min;
      MaterialTextView txtNMin = ViewBindings.findChildViewById(rootView, id);
      if (txtNMin == null) {
        break missingId;
      }

      id = R.id.txt_point_count;
      MaterialTextView txtPointCount = ViewBindings.findChildViewById(rootView, id);
      if (txtPointCount == null) {
        break missingId;
      }

      id = R.id.txt_sigma_h;
      MaterialTextView txtSigmaH = ViewBindings.findChildViewById(rootView, id);
      if (txtSigmaH == null) {
        break missingId;
      }

      id = R.id.txt_sigma_hstd;
      MaterialTextView txtSigmaHstd = ViewBindings.findChildViewById(rootView, id);
      if (txtSigmaHstd == null) {
        break missingId;
      }

      id = R.id.view_result;
      LinearLayout viewResult = ViewBindings.findChildViewById(rootView, id);
      if (viewResult == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups found a view; the cast assumes the layout root is
      // a ConstraintLayout and throws ClassCastException otherwise.
      return new DialogMeasureStdBinding((ConstraintLayout) rootView, bottomAppBar,
          bottomNavigation, buttonBack, fabSave, progressBar, scatterPlotHr, title, toolbar,
          txtEAvg, txtEMax, txtEMin, txtHAvg, txtHMax, txtHMin, txtNAvg, txtNMax, txtNMin,
          txtPointCount, txtSigmaH, txtSigmaHstd, viewResult);
    }
    // Turns the integer ID into its full resource name (package:type/entry) so the error message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here rather than returning a partial binding means no caller ever sees a field
    // holding null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

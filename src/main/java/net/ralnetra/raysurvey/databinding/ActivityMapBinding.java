/*
 * Binds the views of the activity_map layout, whose root is a DrawerLayout, to typed fields.
 * inflate builds the tree and passes its root to bind. bind checks each required child id in a
 * fixed order and wraps five included layouts (cad tools, map, multipoint status, status bar and
 * toolbar) in their own binding classes. It takes the drawer from the root itself. The constructor
 * runs only after every lookup succeeds, so each public field is non-null on a returned instance.
 * The first absent id ends binding with an exception that names it.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.mapping.databinding.MapView10Binding;
import net.ralnetra.raysurvey.R;
import net.ralnetra.raysurvey.views.MeasureButton;
import net.ralnetra.raysurvey.views.StakeoutView;
import net.ralnetra.raysurvey.views.StartMenu;
import net.ralnetra.raysurvey.views.TiltBubbleView;

/**
 * The binding class used with the `activity_map` layout file.
 */
@SuppressWarnings("unused")
public final class ActivityMapBinding implements ViewBinding {

  /**
   * This is the same object as drawerLayout, since both refer to the layout's root.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final MeasureButton btnMeasure;

  /**
   * This is the binding of an included layout, and its inner views are reached through this
   * object.
   */
  @NonNull
  public final CadToolsButtonsBinding clCadTools;

  @NonNull
  public final MaterialCardView cvProject;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fabEditName;

  @NonNull
  public final FloatingActionButton fabStatus;

  /**
   * Its type comes from the net.ralnetra.mapping package, and that class resolves the map's inner
   * ids.
   */
  @NonNull
  public final MapView10Binding map;

  @NonNull
  public final MultipointStatusBinding multipointStatus;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final ConstraintLayout quickCode;

  @NonNull
  public final RecyclerView quickCodeView;

  @NonNull
  public final StakeoutView stakeoutView;

  @NonNull
  public final StartMenu startMenu;

  @NonNull
  public final StatusBarBinding statusBar;

  @NonNull
  public final TiltBubbleView tiltView;

  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final MaterialTextView tvProjectName;

  /**
   * The parameters are positional, and several share a type: two FloatingActionButton parameters
   * and two DrawerLayout references. Swapping arguments in the call at the end of bind would still
   * compile but would bind the wrong views.
   */
  private ActivityMapBinding(@NonNull DrawerLayout rootView, @NonNull MeasureButton btnMeasure,
      @NonNull CadToolsButtonsBinding clCadTools, @NonNull MaterialCardView cvProject,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingActionButton fabEditName,
      @NonNull FloatingActionButton fabStatus, @NonNull MapView10Binding map,
      @NonNull MultipointStatusBinding multipointStatus, @NonNull NavigationView navView,
      @NonNull LinearProgressIndicator progressBar, @NonNull ConstraintLayout quickCode,
      @NonNull RecyclerView quickCodeView, @NonNull StakeoutView stakeoutView,
      @NonNull StartMenu startMenu, @NonNull StatusBarBinding statusBar,
      @NonNull TiltBubbleView tiltView, @NonNull ToolbarBinding toolbarTop,
      @NonNull MaterialTextView tvProjectName) {
    this.rootView = rootView;
    this.btnMeasure = btnMeasure;
    this.clCadTools = clCadTools;
    this.cvProject = cvProject;
    this.drawerLayout = drawerLayout;
    this.fabEditName = fabEditName;
    this.fabStatus = fabStatus;
    this.map = map;
    this.multipointStatus = multipointStatus;
    this.navView = navView;
    this.progressBar = progressBar;
    this.quickCode = quickCode;
    this.quickCodeView = quickCodeView;
    this.stakeoutView = stakeoutView;
    this.startMenu = startMenu;
    this.statusBar = statusBar;
    this.tiltView = tiltView;
    this.toolbarTop = toolbarTop;
    this.tvProjectName = tvProjectName;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters for the inflated root. Because attachment is done
    // separately below, root is always the layout's DrawerLayout and never the parent.
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed check breaks to the code after this block with id set to that lookup. For
    // example, if btn_measure and cv_project are found but fab_edit_name is not, id holds
    // R.id.fab_edit_name when the throw runs.
    missingId: {
      id = R.id.btn_measure;
      MeasureButton btnMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnMeasure == null) {
        break missingId;
      }

      id = R.id.cl_cad_tools;
      View clCadTools = ViewBindings.findChildViewById(rootView, id);
      if (clCadTools == null) {
        break missingId;
      }
      // The included layout is bound as soon as its root is found, before any later lookups run.
      CadToolsButtonsBinding binding_clCadTools = CadToolsButtonsBinding.bind(clCadTools);

      id = R.id.cv_project;
      MaterialCardView cvProject = ViewBindings.findChildViewById(rootView, id);
      if (cvProject == null) {
        break missingId;
      }

      // The drawer is not looked up, because findChildViewById searches only below rootView. The
      // root is taken by cast instead, and the cast fails with ClassCastException if the layout's
      // root is not a DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab_edit_name;
      FloatingActionButton fabEditName = ViewBindings.findChildViewById(rootView, id);
      if (fabEditName == null) {
        break missingId;
      }

      id = R.id.fab_status;
      FloatingActionButton fabStatus = ViewBindings.findChildViewById(rootView, id);
      if (fabStatus == null) {
        break missingId;
      }

      id = R.id.map;
      View map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }
      // MapView10Binding.bind resolves the map layout's own children.
      MapView10Binding binding_map = MapView10Binding.bind(map);

      id = R.id.multipoint_status;
      View multipointStatus = ViewBindings.findChildViewById(rootView, id);
      if (multipointStatus == null) {
        break missingId;
      }
      // The multipoint status layout is also bound through its own class instead of being held as
      // a plain View.
      MultipointStatusBinding binding_multipointStatus = MultipointStatusBinding.bind(multipointStatus);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.quick_code;
      ConstraintLayout quickCode = ViewBindings.findChildViewById(rootView, id);
      if (quickCode == null) {
        break missingId;
      }

      id = R.id.quick_code_view;
      RecyclerView quickCodeView = ViewBindings.findChildViewById(rootView, id);
      if (quickCodeView == null) {
        break missingId;
      }

      id = R.id.stakeout_view;
      StakeoutView stakeoutView = ViewBindings.findChildViewById(rootView, id);
      if (stakeoutView == null) {
        break missingId;
      }

      id = R.id.start_menu;
      StartMenu startMenu = ViewBindings.findChildViewById(rootView, id);
      if (startMenu == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      // The status bar is another included layout; only its root view is checked here.
      StatusBarBinding binding_statusBar = StatusBarBinding.bind(statusBar);

      id = R.id.tilt_view;
      TiltBubbleView tiltView = ViewBindings.findChildViewById(rootView, id);
      if (tiltView == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // The same toolbar_top id and ToolbarBinding are used by the logging and NTRIP layouts.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.tv_project_name;
      MaterialTextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      // The root reaches the instance twice: once as the private rootView and once, through
      // drawerLayout, as a public field.
      return new ActivityMapBinding((DrawerLayout) rootView, btnMeasure, binding_clCadTools,
          cvProject, drawerLayout, fabEditName, fabStatus, binding_map, binding_multipointStatus,
          navView, progressBar, quickCode, quickCodeView, stakeoutView, startMenu, binding_statusBar,
          tiltView, binding_toolbarTop, tvProjectName);
    }
    // When this line runs, id holds the first missing view's id. getResourceName gives it in the
    // form package:id/entry, so a missing tilt_view yields a message ending in id/tilt_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

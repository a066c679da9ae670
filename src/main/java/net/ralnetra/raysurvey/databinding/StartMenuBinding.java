/*
 * Wraps one inflated copy of the start_menu layout and holds a typed reference to each of its
 * views that has an id, so callers can reach buttons, icons and labels without looking them up
 * again. Both inflate overloads lead to bind, which searches the view tree once per id in a fixed
 * order and passes every result to the private constructor. If any id is absent, bind builds no
 * object and throws an exception naming the first missing id. Once built, the binding does not
 * change: every field is final and none is ever null, so callers may use them without checks.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ralnetra.raysurvey.R;

/**
 * Instances come only from bind, directly or through inflate. Each field holds a view from one and
 * the same hierarchy, so keeping a binding alive also keeps that whole view tree alive.
 */
public final class StartMenuBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. Its type is FrameLayout because bind casts the root
   * it is given to that class before calling the constructor.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field name is its layout id in camel case (btn_auto becomes btnAuto). The button
   * containers are ConstraintLayout rather than Button, so click handlers and visibility changes
   * go on these containers.
   */
  @NonNull
  public final ConstraintLayout btnAuto;

  @NonNull
  public final ConstraintLayout btnBaseMenu;

  @NonNull
  public final ConstraintLayout btnChangeToRover;

  @NonNull
  public final ConstraintLayout btnCloseSingleMeasure;

  @NonNull
  public final ConstraintLayout btnCogo;

  @NonNull
  public final ConstraintLayout btnMeasure;

  @NonNull
  public final ConstraintLayout btnMenu;

  @NonNull
  public final ConstraintLayout btnOperationMode;

  @NonNull
  public final ConstraintLayout btnPointName;

  @NonNull
  public final ConstraintLayout btnRadioSettings;

  @NonNull
  public final ConstraintLayout btnSingleMeasure;

  @NonNull
  public final ConstraintLayout btnStakeout;

  @NonNull
  public final ConstraintLayout btnStakeoutClose;

  @NonNull
  public final ConstraintLayout btnStakeoutMeasure;

  @NonNull
  public final ConstraintLayout btnStartStakeout;

  @NonNull
  public final ConstraintLayout btnSurvey;

  @NonNull
  public final ConstraintLayout btnSurveyClose;

  /**
   * These cl_ containers are looked up and checked the same way as the btn_ ones. bind gives them
   * no special treatment.
   */
  @NonNull
  public final ConstraintLayout clChangeToRover;

  @NonNull
  public final ConstraintLayout clSingleMeasure;

  @NonNull
  public final ConstraintLayout clStakeout;

  @NonNull
  public final ConstraintLayout clStart;

  @NonNull
  public final ConstraintLayout clSurvey;

  /**
   * Icons inside the containers above, found by iv_ ids. Each one is non-null by the time a
   * binding exists.
   */
  @NonNull
  public final ImageView ivAuto;

  @NonNull
  public final ImageView ivBaseMenu;

  @NonNull
  public final ImageView ivChangeToRover;

  @NonNull
  public final ImageView ivCloseSingleMeasure;

  @NonNull
  public final ImageView ivCogo;

  @NonNull
  public final ImageView ivMeasure;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivOperationMode;

  @NonNull
  public final ImageView ivRadioSettings;

  @NonNull
  public final ImageView ivSingleMeasure;

  @NonNull
  public final ImageView ivStakeout;

  @NonNull
  public final ImageView ivStakeoutClose;

  @NonNull
  public final ImageView ivStakeoutMeasure;

  @NonNull
  public final ImageView ivSurvey;

  @NonNull
  public final ImageView ivSurveyClose;

  /**
   * An ImageView bound from the id start_stakeout, which has no iv_ prefix. Its name comes
   * straight from that id, not from the iv pattern.
   */
  @NonNull
  public final ImageView startStakeout;

  /**
   * Text labels from tv_ ids. Not every button or icon has a matching label field, so code that
   * walks the three groups in parallel cannot assume a label exists for each entry.
   */
  @NonNull
  public final TextView tvBaseMenu;

  @NonNull
  public final TextView tvChangeToRover;

  @NonNull
  public final TextView tvCloseSingleMeasure;

  @NonNull
  public final TextView tvMeasure;

  @NonNull
  public final TextView tvOperationMode;

  @NonNull
  public final TextView tvRadioSettings;

  @NonNull
  public final TextView tvSingleMeasure;

  @NonNull
  public final TextView tvStakeout;

  @NonNull
  public final TextView tvStakeoutMeasure;

  @NonNull
  public final TextView tvStakeoutTitle;

  /**
   * Private so that bind is the only caller, which guarantees that each argument has already been
   * checked for null. The parameter order must match the argument order in bind exactly, because
   * many parameters share a type and a swap would still compile.
   */
  private StartMenuBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout btnAuto,
      @NonNull ConstraintLayout btnBaseMenu, @NonNull ConstraintLayout btnChangeToRover,
      @NonNull ConstraintLayout btnCloseSingleMeasure, @NonNull ConstraintLayout btnCogo,
      @NonNull ConstraintLayout btnMeasure, @NonNull ConstraintLayout btnMenu,
      @NonNull ConstraintLayout btnOperationMode, @NonNull ConstraintLayout btnPointName,
      @NonNull ConstraintLayout btnRadioSettings, @NonNull ConstraintLayout btnSingleMeasure,
      @NonNull ConstraintLayout btnStakeout, @NonNull ConstraintLayout btnStakeoutClose,
      @NonNull ConstraintLayout btnStakeoutMeasure, @NonNull ConstraintLayout btnStartStakeout,
      @NonNull ConstraintLayout btnSurvey, @NonNull ConstraintLayout btnSurveyClose,
      @NonNull ConstraintLayout clChangeToRover, @NonNull ConstraintLayout clSingleMeasure,
      @NonNull ConstraintLayout clStakeout, @NonNull ConstraintLayout clStart,
      @NonNull ConstraintLayout clSurvey, @NonNull ImageView ivAuto,
      @NonNull ImageView ivBaseMenu, @NonNull ImageView ivChangeToRover,
      @NonNull ImageView ivCloseSingleMeasure, @NonNull ImageView ivCogo,
      @NonNull ImageView ivMeasure, @NonNull ImageView ivMenu, @NonNull ImageView ivOperationMode,
      @NonNull ImageView ivRadioSettings, @NonNull ImageView ivSingleMeasure,
      @NonNull ImageView ivStakeout, @NonNull ImageView ivStakeoutClose,
      @NonNull ImageView ivStakeoutMeasure, @NonNull ImageView ivSurvey,
      @NonNull ImageView ivSurveyClose, @NonNull ImageView startStakeout,
      @NonNull TextView tvBaseMenu,
      @NonNull TextView tvChangeToRover, @NonNull TextView tvCloseSingleMeasure,
      @NonNull TextView tvMeasure, @NonNull TextView tvOperationMode,
      @NonNull TextView tvRadioSettings, @NonNull TextView tvSingleMeasure,
      @NonNull TextView tvStakeout, @NonNull TextView tvStakeoutMeasure,
      @NonNull TextView tvStakeoutTitle) {
    // Each field is assigned exactly once. Being final, the fields cannot be pointed at a
    // different view later.
    this.rootView = rootView;
    this.btnAuto = btnAuto;
    this.btnBaseMenu = btnBaseMenu;
    this.btnChangeToRover = btnChangeToRover;
    this.btnCloseSingleMeasure = btnCloseSingleMeasure;
    this.btnCogo = btnCogo;
    this.btnMeasure = btnMeasure;
    this.btnMenu = btnMenu;
    this.btnOperationMode = btnOperationMode;
    this.btnPointName = btnPointName;
    this.btnRadioSettings = btnRadioSettings;
    this.btnSingleMeasure = btnSingleMeasure;
    this.btnStakeout = btnStakeout;
    this.btnStakeoutClose = btnStakeoutClose;
    this.btnStakeoutMeasure = btnStakeoutMeasure;
    this.btnStartStakeout = btnStartStakeout;
    this.btnSurvey = btnSurvey;
    this.btnSurveyClose = btnSurveyClose;
    this.clChangeToRover = clChangeToRover;
    this.clSingleMeasure = clSingleMeasure;
    this.clStakeout = clStakeout;
    this.clStart = clStart;
    this.clSurvey = clSurvey;
    this.ivAuto = ivAuto;
    this.ivBaseMenu = ivBaseMenu;
    this.ivChangeToRover = ivChangeToRover;
    this.ivCloseSingleMeasure = ivCloseSingleMeasure;
    this.ivCogo = ivCogo;
    this.ivMeasure = ivMeasure;
    this.ivMenu = ivMenu;
    this.ivOperationMode = ivOperationMode;
    this.ivRadioSettings = ivRadioSettings;
    this.ivSingleMeasure = ivSingleMeasure;
    this.ivStakeout = ivStakeout;
    this.ivStakeoutClose = ivStakeoutClose;
    this.ivStakeoutMeasure = ivStakeoutMeasure;
    this.ivSurvey = ivSurvey;
    this.ivSurveyClose = ivSurveyClose;
    this.startStakeout = startStakeout;
    this.tvBaseMenu = tvBaseMenu;
    this.tvChangeToRover = tvChangeToRover;
    this.tvCloseSingleMeasure = tvCloseSingleMeasure;
    this.tvMeasure = tvMeasure;
    this.tvOperationMode = tvOperationMode;
    this.tvRadioSettings = tvRadioSettings;
    this.tvSingleMeasure = tvSingleMeasure;
    this.tvStakeout = tvStakeout;
    this.tvStakeoutMeasure = tvStakeoutMeasure;
    this.tvStakeoutTitle = tvStakeoutTitle;
  }

  /**
   * Satisfies ViewBinding with a narrower FrameLayout return type, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view object on every call and never inflates again.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_width and layout_height have no parent to build
   * LayoutParams from. Whoever later adds this root to a container supplies the params.
   */
  @NonNull
  public static StartMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent together with false means the branch that calls addView is never
    // taken.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view. When it is false, parent may be null, and a non-null parent is used only to build
   * LayoutParams for the root.
   */
  @NonNull
  public static StartMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching. With true, LayoutInflater returns the parent instead of
    // the inflated view, and bind would then search and cast the wrong root. The parent is still
    // given so the root receives LayoutParams that suit it.
    View root = inflater.inflate(R.layout.start_menu, parent, false);
    if (attachToParent) {
      // The view is attached only after inflation finishes, and before bind runs. If a lookup
      // fails, the view stays attached to parent even though bind throws.
      parent.addView(root);
    }
    // Any exception from bind passes straight to the caller, so inflate either returns a fully
    // filled binding or throws.
    return bind(root);
  }

  /**
   * Binds to a view that already exists, such as one inflated from start_menu elsewhere or an
   * included copy. rootView must be a FrameLayout containing every id below. The lookups run in a
   * fixed order and stop at the first failure, so at most one missing id is ever reported even if
   * several are absent.
   */
  @NonNull
  public static StartMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Labeled block: any break jumps past the return at the bottom of the block and falls through
    // to the throw. At that point id still holds the value of the lookup that failed.
    missingId: {
      // id is set before each lookup, not after, so that it names the failing view when the break
      // happens.
      id = R.id.btn_auto;
      // findChildViewById searches the views below rootView and returns null on no match. It does
      // not check the view's class, so a view of another type under this id would fail at the
      // assignment rather than here.
      ConstraintLayout btnAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btn_base_menu;
      ConstraintLayout btnBaseMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnBaseMenu == null) {
        break missingId;
      }

      id = R.id.btn_change_to_rover;
      ConstraintLayout btnChangeToRover = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeToRover == null) {
        break missingId;
      }

      id = R.id.btn_close_single_measure;
      ConstraintLayout btnCloseSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSingleMeasure == null) {
        break missingId;
      }

      id = R.id.btn_cogo;
      ConstraintLayout btnCogo = ViewBindings.findChildViewById(rootView, id);
      if (btnCogo == null) {
        break missingId;
      }

      id = R.id.btn_measure;
      ConstraintLayout btnMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnMeasure == null) {
        break missingId;
      }

      id = R.id.btn_menu;
      ConstraintLayout btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btn_operation_mode;
      ConstraintLayout btnOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (btnOperationMode == null) {
        break missingId;
      }

      id = R.id.btn_point_name;
      ConstraintLayout btnPointName = ViewBindings.findChildViewById(rootView, id);
      if (btnPointName == null) {
        break missingId;
      }

      id = R.id.btn_radio_settings;
      ConstraintLayout btnRadioSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnRadioSettings == null) {
        break missingId;
      }

      id = R.id.btn_single_measure;
      ConstraintLayout btnSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnSingleMeasure == null) {
        break missingId;
      }

      id = R.id.btn_stakeout;
      ConstraintLayout btnStakeout = ViewBindings.findChildViewById(rootView, id);
      if (btnStakeout == null) {
        break missingId;
      }

      id = R.id.btn_stakeout_close;
      ConstraintLayout btnStakeoutClose = ViewBindings.findChildViewById(rootView, id);
      if (btnStakeoutClose == null) {
        break missingId;
      }

      id = R.id.btn_stakeout_measure;
      ConstraintLayout btnStakeoutMeasure = ViewBindings.findChildViewById(rootView, id);
      if (btnStakeoutMeasure == null) {
        break missingId;
      }

      id = R.id.btn_start_stakeout;
      ConstraintLayout btnStartStakeout = ViewBindings.findChildViewById(rootView, id);
      if (btnStartStakeout == null) {
        break missingId;
      }

      id = R.id.btn_survey;
      ConstraintLayout btnSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnSurvey == null) {
        break missingId;
      }

      id = R.id.btn_survey_close;
      ConstraintLayout btnSurveyClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSurveyClose == null) {
        break missingId;
      }

      // From here on the lookups for the cl_ containers follow the same pattern. Their position in
      // this sequence decides which missing id gets reported first, not which views are needed,
      // since every lookup must succeed.
      id = R.id.cl_change_to_rover;
      ConstraintLayout clChangeToRover = ViewBindings.findChildViewById(rootView, id);
      if (clChangeToRover == null) {
        break missingId;
      }

      id = R.id.cl_single_measure;
      ConstraintLayout clSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (clSingleMeasure == null) {
        break missingId;
      }

      id = R.id.cl_stakeout;
      ConstraintLayout clStakeout = ViewBindings.findChildViewById(rootView, id);
      if (clStakeout == null) {
        break missingId;
      }

      id = R.id.cl_start;
      ConstraintLayout clStart = ViewBindings.findChildViewById(rootView, id);
      if (clStart == null) {
        break missingId;
      }

      id = R.id.cl_survey;
      ConstraintLayout clSurvey = ViewBindings.findChildViewById(rootView, id);
      if (clSurvey == null) {
        break missingId;
      }

      // The icon lookups start here. A missing icon aborts the bind just as a missing button does,
      // so a layout variant that leaves out an icon cannot be bound by this class.
      id = R.id.iv_auto;
      ImageView ivAuto = ViewBindings.findChildViewById(rootView, id);
      if (ivAuto == null) {
        break missingId;
      }

      id = R.id.iv_base_menu;
      ImageView ivBaseMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivBaseMenu == null) {
        break missingId;
      }

      id = R.id.iv_change_to_rover;
      ImageView ivChangeToRover = ViewBindings.findChildViewById(rootView, id);
      if (ivChangeToRover == null) {
        break missingId;
      }

      id = R.id.iv_close_single_measure;
      ImageView ivCloseSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseSingleMeasure == null) {
        break missingId;
      }

      id = R.id.iv_cogo;
      ImageView ivCogo = ViewBindings.findChildViewById(rootView, id);
      if (ivCogo == null) {
        break missingId;
      }

      id = R.id.iv_measure;
      ImageView ivMeasure = ViewBindings.findChildViewById(rootView, id);
      if (ivMeasure == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.iv_operation_mode;
      ImageView ivOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (ivOperationMode == null) {
        break missingId;
      }

      id = R.id.iv_radio_settings;
      ImageView ivRadioSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivRadioSettings == null) {
        break missingId;
      }

      id = R.id.iv_single_measure;
      ImageView ivSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (ivSingleMeasure == null) {
        break missingId;
      }

      id = R.id.iv_stakeout;
      ImageView ivStakeout = ViewBindings.findChildViewById(rootView, id);
      if (ivStakeout == null) {
        break missingId;
      }

      id = R.id.iv_stakeout_close;
      ImageView ivStakeoutClose = ViewBindings.findChildViewById(rootView, id);
      if (ivStakeoutClose == null) {
        break missingId;
      }

      id = R.id.iv_stakeout_measure;
      ImageView ivStakeoutMeasure = ViewBindings.findChildViewById(rootView, id);
      if (ivStakeoutMeasure == null) {
        break missingId;
      }

      id = R.id.iv_survey;
      ImageView ivSurvey = ViewBindings.findChildViewById(rootView, id);
      if (ivSurvey == null) {
        break missingId;
      }

      id = R.id.iv_survey_close;
      ImageView ivSurveyClose = ViewBindings.findChildViewById(rootView, id);
      if (ivSurveyClose == null) {
        break missingId;
      }

      // Same check as the icons above. A null result breaks out with id set to start_stakeout.
      id = R.id.start_stakeout;
      ImageView startStakeout = ViewBindings.findChildViewById(rootView, id);
      if (startStakeout == null) {
        break missingId;
      }

      // Label lookups. A missing text view is as fatal as a missing container.
      id = R.id.tv_base_menu;
      TextView tvBaseMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvBaseMenu == null) {
        break missingId;
      }

      id = R.id.tv_change_to_rover;
      TextView tvChangeToRover = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeToRover == null) {
        break missingId;
      }

      id = R.id.tv_close_single_measure;
      TextView tvCloseSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (tvCloseSingleMeasure == null) {
        break missingId;
      }

      id = R.id.tv_measure;
      TextView tvMeasure = ViewBindings.findChildViewById(rootView, id);
      if (tvMeasure == null) {
        break missingId;
      }

      id = R.id.tv_operation_mode;
      TextView tvOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (tvOperationMode == null) {
        break missingId;
      }

      id = R.id.tv_radio_settings;
      TextView tvRadioSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvRadioSettings == null) {
        break missingId;
      }

      id = R.id.tv_single_measure;
      TextView tvSingleMeasure = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleMeasure == null) {
        break missingId;
      }

      id = R.id.tv_stakeout;
      TextView tvStakeout = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeout == null) {
        break missingId;
      }

      id = R.id.tv_stakeout_measure;
      TextView tvStakeoutMeasure = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutMeasure == null) {
        break missingId;
      }

      // Final lookup. Getting past this check means every id was found, and the return below is
      // reached.
      id = R.id.tv_stakeout_title;
      TextView tvStakeoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStakeoutTitle == null) {
        break missingId;
      }

      // The cast comes last, after all lookups have succeeded. A root of another class with all
      // ids present therefore fails here with a ClassCastException, not with the missing-view
      // exception below.
      return new StartMenuBinding((FrameLayout) rootView, btnAuto, btnBaseMenu, btnChangeToRover,
          btnCloseSingleMeasure, btnCogo, btnMeasure, btnMenu, btnOperationMode, btnPointName,
          btnRadioSettings, btnSingleMeasure, btnStakeout, btnStakeoutClose, btnStakeoutMeasure,
          btnStartStakeout, btnSurvey, btnSurveyClose, clChangeToRover, clSingleMeasure,
          clStakeout, clStart, clSurvey, ivAuto, ivBaseMenu, ivChangeToRover, ivCloseSingleMeasure,
          ivCogo, ivMeasure, ivMenu, ivOperationMode, ivRadioSettings, ivSingleMeasure, ivStakeout,
          ivStakeoutClose, ivStakeoutMeasure, ivSurvey, ivSurveyClose, startStakeout, tvBaseMenu,
          tvChangeToRover, tvCloseSingleMeasure, tvMeasure, tvOperationMode, tvRadioSettings,
          tvSingleMeasure, tvStakeout, tvStakeoutMeasure, tvStakeoutTitle);
    }
    // The id is turned into its full resource name so the message is readable. For example, a
    // missing btn_auto gives "net.ralnetra.raysurvey:id/btn_auto".
    String missingId = rootView.getResources().getResourceName(id);
    // Always throws, and only when a lookup returned null, so bind never returns null. The
    // exception type is NullPointerException, so a catch for that type also catches any other null
    // dereference raised in the same call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

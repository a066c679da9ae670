/*
 * Wraps the network_fragment layout so callers get typed references to its views without looking
 * each one up. Either inflate method builds the view tree from the layout resource, optionally
 * adds it to a parent, and hands it to bind. bind looks up each of the fifteen required children
 * by ID and only then builds the binding through the private constructor. If any lookup fails,
 * bind throws a NullPointerException naming that ID, so a returned binding never holds a null
 * field.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * all fields are final, so a binding keeps pointing at the same views for its whole life.
 */
public final class NetworkFragmentBinding implements ViewBinding {
  /**
   * This is the same view that was passed to bind, cast to ConstraintLayout, and getRoot exposes
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final FloatingActionButton fabStart;

  /**
   * Each ImageView here and each MaterialCardView below is a separate view found by its own ID in
   * bind.
   */
  @NonNull
  public final ImageView iv1;

  @NonNull
  public final ImageView iv2;

  @NonNull
  public final ImageView iv3;

  @NonNull
  public final ImageView iv4;

  @NonNull
  public final ImageView iv5;

  @NonNull
  public final MaterialTextView lblTestNrtip;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialCardView stateFive;

  @NonNull
  public final MaterialCardView stateFour;

  @NonNull
  public final MaterialCardView stateOne;

  @NonNull
  public final MaterialCardView stateThree;

  @NonNull
  public final MaterialCardView stateTwo;

  /**
   * Only stores its arguments and does no checks, because bind calls it only after every lookup
   * has returned non-null.
   */
  private NetworkFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull FloatingActionButton fabStart, @NonNull ImageView iv1, @NonNull ImageView iv2,
      @NonNull ImageView iv3, @NonNull ImageView iv4, @NonNull ImageView iv5,
      @NonNull MaterialTextView lblTestNrtip, @NonNull LinearProgressIndicator progressBar,
      @NonNull MaterialCardView stateFive, @NonNull MaterialCardView stateFour,
      @NonNull MaterialCardView stateOne, @NonNull MaterialCardView stateThree,
      @NonNull MaterialCardView stateTwo) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.fabStart = fabStart;
    this.iv1 = iv1;
    this.iv2 = iv2;
    this.iv3 = iv3;
    this.iv4 = iv4;
    this.iv5 = iv5;
    this.lblTestNrtip = lblTestNrtip;
    this.progressBar = progressBar;
    this.stateFive = stateFive;
    this.stateFour = stateFour;
    this.stateOne = stateOne;
    this.stateThree = stateThree;
    this.stateTwo = stateTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout params declared on the root in XML
   * are not applied; use the three-argument form when a container's params are needed.
   */
  @NonNull
  public static NetworkFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView below keeps attaching separate from inflation, while
    // a non-null parent still supplies layout params for the inflated root.
    View root = inflater.inflate(R.layout.network_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after any break it still holds the ID whose
    // lookup failed, which the code after the block turns into the error message.
    int id;
    // Every lookup repeats one pattern: set id, search the tree, and leave the block on null. The
    // order decides only which missing view is reported; if both fab_start and iv3 are absent, the
    // message names fab_start because it is checked first.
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

      id = R.id.fab_start;
      FloatingActionButton fabStart = ViewBindings.findChildViewById(rootView, id);
      if (fabStart == null) {
        break missingId;
      }

      id = R.id.iv1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.iv2;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = R.id.iv3;
      ImageView iv3 = ViewBindings.findChildViewById(rootView, id);
      if (iv3 == null) {
        break missingId;
      }

      id = R.id.iv4;
      ImageView iv4 = ViewBindings.findChildViewById(rootView, id);
      if (iv4 == null) {
        break missingId;
      }

      id = R.id.iv5;
      ImageView iv5 = ViewBindings.findChildViewById(rootView, id);
      if (iv5 == null) {
        break missingId;
      }

      id = R.id.lbl_test_nrtip;
      MaterialTextView lblTestNrtip = ViewBindings.findChildViewById(rootView, id);
      if (lblTestNrtip == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.state_five;
      MaterialCardView stateFive = ViewBindings.findChildViewById(rootView, id);
      if (stateFive == null) {
        break missingId;
      }

      id = R.id.state_four;
      MaterialCardView stateFour = ViewBindings.findChildViewById(rootView, id);
      if (stateFour == null) {
        break missingId;
      }

      id = R.id.state_one;
      MaterialCardView stateOne = ViewBindings.findChildViewById(rootView, id);
      if (stateOne == null) {
        break missingId;
      }

      id = R.id.state_three;
      MaterialCardView stateThree = ViewBindings.findChildViewById(rootView, id);
      if (stateThree == null) {
        break missingId;
      }

      id = R.id.state_two;
      MaterialCardView stateTwo = ViewBindings.findChildViewById(rootView, id);
      if (stateTwo == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast requires the passed root to be a
      // ConstraintLayout, otherwise it throws ClassCastException.
      return new NetworkFragmentBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation,
          fabStart, iv1, iv2, iv3, iv4, iv5, lblTestNrtip, progressBar, stateFive, stateFour,
          stateOne, stateThree, stateTwo);
    }
    // getResourceName yields the full name, e.g. "net.ralnetra.raysurvey:id/fab_start", so the
    // message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required ID fails here at bind time, rather than leaving a null field
    // to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

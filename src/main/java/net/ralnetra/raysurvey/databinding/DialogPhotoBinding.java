/*
 * Wraps the dialog_photo layout in an object whose typed fields point at its eighteen views,
 * including a ZoomView and a PaintView from net.obnevik.ui.views. The inflate methods create the
 * layout and hand the new root to bind, while a root inflated elsewhere can be passed to bind
 * directly. bind resolves each child by resource ID and throws a NullPointerException naming the
 * first missing ID. Otherwise it returns an immutable holder rooted at the ConstraintLayout,
 * exposed through getRoot.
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
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.views.PaintView;
import net.obnevik.ui.views.ZoomView;
import net.ralnetra.raysurvey.R;

public final class DialogPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionButton;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final FloatingActionButton btnAccept;

  @NonNull
  public final FloatingActionButton btnColor;

  @NonNull
  public final FloatingActionButton btnDiscard;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final FloatingActionButton btnRotate;

  @NonNull
  public final FloatingActionButton btnUndo;

  @NonNull
  public final ImageButton buttonBack;

  /**
   * Lookups search every descendant of the root, so this container and the views placed in it are
   * found at any nesting depth.
   */
  @NonNull
  public final ConstraintLayout drawView;

  @NonNull
  public final FloatingActionButton fabAddNew;

  /**
   * Its type comes from net.obnevik.ui.views; the binding stores the reference and calls nothing
   * on it.
   */
  @NonNull
  public final ZoomView image;

  @NonNull
  public final MaterialTextView name;

  /**
   * Same package as image; like every other field it is resolved once in bind and never
   * reassigned.
   */
  @NonNull
  public final PaintView paint;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Seventeen child views are passed by position, six of them FloatingActionButton and two
   * ImageButton, so a swapped pair of the same type would compile yet wire the wrong buttons; keep
   * the order in step with the call in bind.
   */
  private DialogPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionButton, @NonNull BottomAppBar bottomAppBar,
      @NonNull CoordinatorLayout bottomNavigation, @NonNull FloatingActionButton btnAccept,
      @NonNull FloatingActionButton btnColor, @NonNull FloatingActionButton btnDiscard,
      @NonNull ImageButton btnHelp, @NonNull FloatingActionButton btnRotate,
      @NonNull FloatingActionButton btnUndo, @NonNull ImageButton buttonBack,
      @NonNull ConstraintLayout drawView, @NonNull FloatingActionButton fabAddNew,
      @NonNull ZoomView image, @NonNull MaterialTextView name, @NonNull PaintView paint,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.btnAccept = btnAccept;
    this.btnColor = btnColor;
    this.btnDiscard = btnDiscard;
    this.btnHelp = btnHelp;
    this.btnRotate = btnRotate;
    this.btnUndo = btnUndo;
    this.buttonBack = buttonBack;
    this.drawView = drawView;
    this.fabAddNew = fabAddNew;
    this.image = image;
    this.name = name;
    this.paint = paint;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind, the same instance on every call.
    return rootView;
  }

  @NonNull
  public static DialogPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is neither attached nor given parent-based layout parameters;
    // the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the new root rather than the parent, so bind always
    // receives the dialog_photo root; a given parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_photo, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, or addView throws a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhotoBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Any null lookup breaks out of this block to the throw below, skipping the constructor call.
    missingId: {
      // Assigning id before each lookup keeps it naming the most recent ID tried, which is the one
      // reported after a break.
      id = R.id.action_button;
      LinearLayout actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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

      id = R.id.btn_accept;
      FloatingActionButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_color;
      FloatingActionButton btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
        break missingId;
      }

      id = R.id.btn_discard;
      FloatingActionButton btnDiscard = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscard == null) {
        break missingId;
      }

      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_rotate;
      FloatingActionButton btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      FloatingActionButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.draw_view;
      ConstraintLayout drawView = ViewBindings.findChildViewById(rootView, id);
      if (drawView == null) {
        break missingId;
      }

      id = R.id.fabAddNew;
      FloatingActionButton fabAddNew = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNew == null) {
        break missingId;
      }

      id = R.id.image;
      ZoomView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      MaterialTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.paint;
      PaintView paint = ViewBindings.findChildViewById(rootView, id);
      if (paint == null) {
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

      // Only reached when every lookup succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new DialogPhotoBinding((ConstraintLayout) rootView, actionButton, bottomAppBar,
          bottomNavigation, btnAccept, btnColor, btnDiscard, btnHelp, btnRotate, btnUndo,
          buttonBack, drawView, fabAddNew, image, name, paint, title, toolbar);
    }
    // Converts the ID into its resource name so the message reads as the layout's ID rather than a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, so every public field of a returned binding
    // is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

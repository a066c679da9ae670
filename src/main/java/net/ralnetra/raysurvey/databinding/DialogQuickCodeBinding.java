/*
 * Wraps the dialog_quick_code layout in an object whose typed fields point at its views: a switch,
 * two MaterialButton, a RecyclerView, a Spinner, text views and surrounding containers. The
 * inflate methods create the layout and pass the new root to bind, which can also take a root
 * inflated elsewhere. bind finds each child by resource ID and throws a NullPointerException
 * naming the first one missing. Otherwise it returns an immutable holder whose root is a
 * ConstraintLayout.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class DialogQuickCodeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as the ConstraintLayout that bind casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final SwitchMaterial active;

  @NonNull
  public final MaterialButton add;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ConstraintLayout clGroup;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final MaterialButton groups;

  @NonNull
  public final MaterialTextView heightTitle;

  /**
   * The binding sets no adapter or layout manager on this list; it only stores the reference.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Like recyclerView, held without an adapter; whatever fills it is not this class.
   */
  @NonNull
  public final Spinner spinnerGroup;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Thirteen child views are passed by position; three share ConstraintLayout and two each share
   * ImageButton and MaterialButton, so the order must match the call in bind or fields would
   * silently point at the wrong views.
   */
  private DialogQuickCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBar, @NonNull SwitchMaterial active,
      @NonNull MaterialButton add, @NonNull ImageButton btnHelp, @NonNull ImageButton buttonBack,
      @NonNull ConstraintLayout clGroup, @NonNull FrameLayout frameLayout,
      @NonNull MaterialButton groups, @NonNull MaterialTextView heightTitle,
      @NonNull RecyclerView recyclerView, @NonNull Spinner spinnerGroup,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.active = active;
    this.add = add;
    this.btnHelp = btnHelp;
    this.buttonBack = buttonBack;
    this.clGroup = clGroup;
    this.frameLayout = frameLayout;
    this.groups = groups;
    this.heightTitle = heightTitle;
    this.recyclerView = recyclerView;
    this.spinnerGroup = spinnerGroup;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind, the same instance every call.
    return rootView;
  }

  @NonNull
  public static DialogQuickCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without parent-based layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the new root, not the parent, so bind
    // searches the right tree; the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_quick_code, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickCodeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks to the throw after this block, leaving id set to the ID that was not
    // found.
    missingId: {
      // Setting id before each lookup is what lets the error name the exact missing view.
      id = R.id.action_bar;
      ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.active;
      SwitchMaterial active = ViewBindings.findChildViewById(rootView, id);
      if (active == null) {
        break missingId;
      }

      id = R.id.add;
      MaterialButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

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

      id = R.id.cl_group;
      ConstraintLayout clGroup = ViewBindings.findChildViewById(rootView, id);
      if (clGroup == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.groups;
      MaterialButton groups = ViewBindings.findChildViewById(rootView, id);
      if (groups == null) {
        break missingId;
      }

      id = R.id.height_title;
      MaterialTextView heightTitle = ViewBindings.findChildViewById(rootView, id);
      if (heightTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinner_group;
      Spinner spinnerGroup = ViewBindings.findChildViewById(rootView, id);
      if (spinnerGroup == null) {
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

      // Reached only after all thirteen lookups succeed; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new DialogQuickCodeBinding((ConstraintLayout) rootView, actionBar, active, add,
          btnHelp, buttonBack, clGroup, frameLayout, groups, heightTitle, recyclerView,
          spinnerGroup, title, toolbar);
    }
    // The resource name is used so the message shows the ID's name rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a returned binding never holds a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

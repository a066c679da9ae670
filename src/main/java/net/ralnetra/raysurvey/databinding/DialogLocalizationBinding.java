/*
 * Holds typed references to the views of the dialog_localization layout so callers can reach them
 * without repeated lookups. inflate builds the view tree from that layout and passes its root to
 * bind; bind can also be called directly on a view inflated elsewhere. bind resolves all eighteen
 * required child views by id in a fixed order and only then calls the private constructor with
 * them. A missing id stops the lookups and raises a NullPointerException naming that id, so every
 * binding that is returned has all of its fields set.
 */
package net.ralnetra.raysurvey.databinding;

import android.annotation.SuppressLint;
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
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * Instances are immutable once built, and bind is the only code that constructs one.
 */
public final class DialogLocalizationBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which is what the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final MaterialButton add;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ImageButton buttonExport;

  @NonNull
  public final ImageButton buttonImport;

  @NonNull
  public final ConstraintLayout clHeight;

  @NonNull
  public final ConstraintLayout clMethods;

  @NonNull
  public final MaterialButton compute;

  @NonNull
  public final MaterialButton delete;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final MaterialTextView heightTitle;

  @NonNull
  public final MaterialTextView methodTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Spinner spinnerHeight;

  @NonNull
  public final Spinner spinnerMethod;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so a binding exists only after bind has found every view; it stores the references
   * without checking them.
   */
  private DialogLocalizationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionBar, @NonNull MaterialButton add,
      @NonNull ImageButton btnHelp, @NonNull ImageButton buttonBack,
      @NonNull ImageButton buttonExport, @NonNull ImageButton buttonImport,
      @NonNull ConstraintLayout clHeight, @NonNull ConstraintLayout clMethods,
      @NonNull MaterialButton compute, @NonNull MaterialButton delete,
      @NonNull FrameLayout frameLayout, @NonNull MaterialTextView heightTitle,
      @NonNull MaterialTextView methodTitle, @NonNull RecyclerView recyclerView,
      @NonNull Spinner spinnerHeight, @NonNull Spinner spinnerMethod,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.add = add;
    this.btnHelp = btnHelp;
    this.buttonBack = buttonBack;
    this.buttonExport = buttonExport;
    this.buttonImport = buttonImport;
    this.clHeight = clHeight;
    this.clMethods = clMethods;
    this.compute = compute;
    this.delete = delete;
    this.frameLayout = frameLayout;
    this.heightTitle = heightTitle;
    this.methodTitle = methodTitle;
    this.recyclerView = recyclerView;
    this.spinnerHeight = spinnerHeight;
    this.spinnerMethod = spinnerMethod;
    this.title = title;
    this.toolbar = toolbar;
  }

  /**
   * Returns the exact view bind received, which is the top of the tree that all the public fields
   * point into.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a container and stays unattached
   * after the call.
   */
  @NonNull
  public static DialogLocalizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocalizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so that inflate returns the layout's
    // own root and not parent. A non-null parent still supplies the LayoutParams for that root.
    View root = inflater.inflate(R.layout.dialog_localization, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static DialogLocalizationBinding bind(@NonNull View rootView) {
    // Always holds the id currently being looked up, so after a break it identifies the first view
    // that was not found.
    int id;
    // A break skips the return statement and jumps to the error code after this block.
    missingId: {
      id = R.id.action_bar;
      // The found view is assigned to the declared type. A view of a different class with this id
      // throws ClassCastException rather than breaking out.
      ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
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

      id = R.id.button_export;
      ImageButton buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.button_import;
      ImageButton buttonImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonImport == null) {
        break missingId;
      }

      id = R.id.cl_height;
      ConstraintLayout clHeight = ViewBindings.findChildViewById(rootView, id);
      if (clHeight == null) {
        break missingId;
      }

      id = R.id.cl_methods;
      ConstraintLayout clMethods = ViewBindings.findChildViewById(rootView, id);
      if (clMethods == null) {
        break missingId;
      }

      id = R.id.compute;
      MaterialButton compute = ViewBindings.findChildViewById(rootView, id);
      if (compute == null) {
        break missingId;
      }

      id = R.id.delete;
      MaterialButton delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.height_title;
      MaterialTextView heightTitle = ViewBindings.findChildViewById(rootView, id);
      if (heightTitle == null) {
        break missingId;
      }

      id = R.id.method_title;
      MaterialTextView methodTitle = ViewBindings.findChildViewById(rootView, id);
      if (methodTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinner_height;
      Spinner spinnerHeight = ViewBindings.findChildViewById(rootView, id);
      if (spinnerHeight == null) {
        break missingId;
      }

      id = R.id.spinner_method;
      Spinner spinnerMethod = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMethod == null) {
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

      // Reached only when every lookup returned a view. The root cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new DialogLocalizationBinding((ConstraintLayout) rootView, actionBar, add, btnHelp,
          buttonBack, buttonExport, buttonImport, clHeight, clMethods, compute, delete, frameLayout,
          heightTitle, methodTitle, recyclerView, spinnerHeight, spinnerMethod, title, toolbar);
    }
    // Example: if the layout lacks R.id.compute, the eight lookups before it succeed and id still
    // holds R.id.compute. The message then ends in id/compute, because getResourceName uses the
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

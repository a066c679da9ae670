/*
 * Wraps the cad_tools_buttons layout so callers reach its card, back button, two images and text
 * view through typed final fields instead of repeated id lookups. Both inflate overloads build the
 * view tree and hand it to bind. bind finds every child by id, throws if one is absent, and only
 * then creates the binding. bind can also be called directly on a tree inflated elsewhere.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * Each field points into the tree returned by getRoot, so keeping a binding keeps all of those
 * views reachable.
 */
public final class CadToolsButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cvTools;

  @NonNull
  public final FloatingActionButton fabBack;

  @NonNull
  public final ImageView ivCadTools;

  @NonNull
  public final ImageView ivOk;

  @NonNull
  public final MaterialTextView tvCadText;

  private CadToolsButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvTools, @NonNull FloatingActionButton fabBack,
      @NonNull ImageView ivCadTools, @NonNull ImageView ivOk,
      @NonNull MaterialTextView tvCadText) {
    this.rootView = rootView;
    this.cvTools = cvTools;
    this.fabBack = fabBack;
    this.ivCadTools = ivCadTools;
    this.ivOk = ivOk;
    this.tvCadText = tvCadText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CadToolsButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CadToolsButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the
    // parent's type without adding the view; a null parent drops the root tag's layout params.
    View root = inflater.inflate(R.layout.cad_tools_buttons, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CadToolsButtonsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cv_tools;
      // The generic lookup is cast to the variable's type here, so a view with this id but another
      // class fails with ClassCastException, not the missing-view error.
      MaterialCardView cvTools = ViewBindings.findChildViewById(rootView, id);
      if (cvTools == null) {
        break missingId;
      }

      id = R.id.fab_back;
      FloatingActionButton fabBack = ViewBindings.findChildViewById(rootView, id);
      if (fabBack == null) {
        break missingId;
      }

      id = R.id.iv_cad_tools;
      ImageView ivCadTools = ViewBindings.findChildViewById(rootView, id);
      if (ivCadTools == null) {
        break missingId;
      }

      id = R.id.iv_ok;
      ImageView ivOk = ViewBindings.findChildViewById(rootView, id);
      if (ivOk == null) {
        break missingId;
      }

      id = R.id.tv_cad_text;
      MaterialTextView tvCadText = ViewBindings.findChildViewById(rootView, id);
      if (tvCadText == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout; any other root class throws ClassCastException
      // at this cast.
      return new CadToolsButtonsBinding((ConstraintLayout) rootView, cvTools, fabBack, ivCadTools,
          ivOk, tvCadText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

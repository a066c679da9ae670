/*
 * Binds the fragment_lband layout to typed fields: an ImageView, a MaterialCardView, a
 * RecyclerView and two MaterialTextViews under a ConstraintLayout root. inflate inflates that
 * layout and hands its root to bind. bind resolves the five children in a fixed order and
 * constructs the binding only when all are present. Callers therefore never get a partly filled
 * binding: either every field is non-null or bind throws.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class FragmentLbandBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final MaterialCardView mcvLband;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialTextView txtAtlasInfo;

  @NonNull
  public final MaterialTextView txtLbandActivate;

  private FragmentLbandBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iv1,
      @NonNull MaterialCardView mcvLband, @NonNull RecyclerView recyclerView,
      @NonNull MaterialTextView txtAtlasInfo, @NonNull MaterialTextView txtLbandActivate) {
    this.rootView = rootView;
    this.iv1 = iv1;
    this.mcvLband = mcvLband;
    this.recyclerView = recyclerView;
    this.txtAtlasInfo = txtAtlasInfo;
    this.txtLbandActivate = txtLbandActivate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLbandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLbandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params while still returning the
    // layout root; attaching is done separately and needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_lband, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLbandBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.iv1;
      // findChildViewById is generic, so this assignment casts its result to ImageView; a view
      // with this ID but another class raises ClassCastException here instead of the missing-view
      // error.
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.mcv_lband;
      MaterialCardView mcvLband = ViewBindings.findChildViewById(rootView, id);
      if (mcvLband == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txt_atlas_info;
      MaterialTextView txtAtlasInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtAtlasInfo == null) {
        break missingId;
      }

      id = R.id.txt_lband_activate;
      MaterialTextView txtLbandActivate = ViewBindings.findChildViewById(rootView, id);
      if (txtLbandActivate == null) {
        break missingId;
      }

      // The root cast runs after all five lookups, so a root that is not a ConstraintLayout passes
      // every ID check and only then fails with ClassCastException.
      return new FragmentLbandBinding((ConstraintLayout) rootView, iv1, mcvLband, recyclerView,
          txtAtlasInfo, txtLbandActivate);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing
    // txt_lband_activate yields a message ending in id/txt_lband_activate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

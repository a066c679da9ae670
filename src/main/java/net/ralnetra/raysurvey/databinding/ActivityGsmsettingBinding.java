/*
 * Binds the activity_gsmsetting layout to typed fields for its seven required children, with
 * toolbar_top wrapped as a nested ToolbarBinding. inflate creates the tree and hands it to bind.
 * bind resolves children in a fixed order and builds the holder only when every lookup succeeds;
 * otherwise it throws with the name of the first ID not found. Because the constructor is private,
 * instances come only from inflate or bind.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.ralnetra.raysurvey.R;

public final class ActivityGsmsettingBinding implements ViewBinding {
  /**
   * Exposed through getRoot as the ConstraintLayout type that bind casts to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnOff;

  @NonNull
  public final MaterialButton btnOn;

  @NonNull
  public final FloatingActionButton fabSave;

  @NonNull
  public final ImageView ivAntenna;

  @NonNull
  public final MaterialButtonToggleGroup mbtPowerMode;

  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final TextView txtOperatorName;

  private ActivityGsmsettingBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnOff, @NonNull MaterialButton btnOn, @NonNull FloatingActionButton fabSave, @NonNull ImageView ivAntenna, @NonNull MaterialButtonToggleGroup mbtPowerMode, @NonNull ToolbarBinding toolbarTop, @NonNull TextView txtOperatorName) {
    this.rootView = rootView;
    this.btnOff = btnOff;
    this.btnOn = btnOn;
    this.fabSave = fabSave;
    this.ivAntenna = ivAntenna;
    this.mbtPowerMode = mbtPowerMode;
    this.toolbarTop = toolbarTop;
    this.txtOperatorName = txtOperatorName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGsmsettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGsmsettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the returned view is the layout root; attaching is done
    // below by hand.
    View root = inflater.inflate(R.layout.activity_gsmsetting, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGsmsettingBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the failed lookup. For example, if btn_on is missing, id still holds
    // R.id.btn_on when the message is built after the block.
    missingId: {
      id = R.id.btn_off;
      MaterialButton btnOff = ViewBindings.findChildViewById(rootView, id);
      if (btnOff == null) {
        break missingId;
      }

      id = R.id.btn_on;
      MaterialButton btnOn = ViewBindings.findChildViewById(rootView, id);
      if (btnOn == null) {
        break missingId;
      }

      id = R.id.fab_save;
      FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
      if (fabSave == null) {
        break missingId;
      }

      id = R.id.iv_antenna;
      ImageView ivAntenna = ViewBindings.findChildViewById(rootView, id);
      if (ivAntenna == null) {
        break missingId;
      }

      id = R.id.mbt_power_mode;
      MaterialButtonToggleGroup mbtPowerMode = ViewBindings.findChildViewById(rootView, id);
      if (mbtPowerMode == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // Runs before txt_operator_name is checked, so a missing operator name is reported only
      // after the toolbar has already been bound.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.txt_operator_name;
      TextView txtOperatorName = ViewBindings.findChildViewById(rootView, id);
      if (txtOperatorName == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; another root type throws ClassCastException.
      return new ActivityGsmsettingBinding((ConstraintLayout) rootView, btnOff, btnOn, fabSave, ivAntenna, mbtPowerMode, binding_toolbarTop, txtOperatorName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

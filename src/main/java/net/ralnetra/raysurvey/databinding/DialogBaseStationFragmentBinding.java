/*
 * Binds the dialog_base_station_fragment layout, with a ConstraintLayout root, to typed
 * references: a title, four result containers, four text views for distance, height, latitude and
 * longitude, a plain view, and an included map layout. The map is not exposed as a raw view. bind
 * finds its root by id and wraps it in the LayoutSimpleMapBinding holder from the mapping module,
 * so callers reach its children through simpleMap. inflate feeds bind, and bind either returns a
 * fully populated object or throws.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.mapping.databinding.LayoutSimpleMapBinding;
import net.ralnetra.raysurvey.R;

public final class DialogBaseStationFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * layoutResult is a LinearLayoutCompat while layoutResult2 to layoutResult4 are
   * ConstraintLayouts. A layout that swaps these classes fails with ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final LinearLayoutCompat layoutResult;

  @NonNull
  public final ConstraintLayout layoutResult2;

  @NonNull
  public final ConstraintLayout layoutResult3;

  @NonNull
  public final ConstraintLayout layoutResult4;

  /**
   * Holds the nested binding object rather than the included view itself.
   */
  @NonNull
  public final LayoutSimpleMapBinding simpleMap;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialTextView txtDistance;

  @NonNull
  public final MaterialTextView txtHeight;

  @NonNull
  public final MaterialTextView txtLatitude;

  @NonNull
  public final MaterialTextView txtLongitude;

  /**
   * Typed only as View, so any widget class carrying this id is accepted.
   */
  @NonNull
  public final View view;

  private DialogBaseStationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat layoutResult, @NonNull ConstraintLayout layoutResult2,
      @NonNull ConstraintLayout layoutResult3, @NonNull ConstraintLayout layoutResult4,
      @NonNull LayoutSimpleMapBinding simpleMap, @NonNull MaterialTextView title,
      @NonNull MaterialTextView txtDistance, @NonNull MaterialTextView txtHeight,
      @NonNull MaterialTextView txtLatitude, @NonNull MaterialTextView txtLongitude,
      @NonNull View view) {
    this.rootView = rootView;
    this.layoutResult = layoutResult;
    this.layoutResult2 = layoutResult2;
    this.layoutResult3 = layoutResult3;
    this.layoutResult4 = layoutResult4;
    this.simpleMap = simpleMap;
    this.title = title;
    this.txtDistance = txtDistance;
    this.txtHeight = txtHeight;
    this.txtLatitude = txtLatitude;
    this.txtLongitude = txtLongitude;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseStationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, giving a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseStationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, and addView below does the attaching only when requested. A
    // null parent combined with true throws there.
    View root = inflater.inflate(R.layout.dialog_base_station_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseStationFragmentBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by its resource name.
    int id;
    // A break from any lookup leaves id set to the failing id, and the throw after this block uses
    // it.
    missingId: {
      id = R.id.layout_result;
      LinearLayoutCompat layoutResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult == null) {
        break missingId;
      }

      id = R.id.layout_result2;
      ConstraintLayout layoutResult2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult2 == null) {
        break missingId;
      }

      id = R.id.layout_result3;
      ConstraintLayout layoutResult3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult3 == null) {
        break missingId;
      }

      id = R.id.layout_result4;
      ConstraintLayout layoutResult4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult4 == null) {
        break missingId;
      }

      id = R.id.simple_map;
      // Looked up as a plain View, because it is used only to create the nested binding.
      View simpleMap = ViewBindings.findChildViewById(rootView, id);
      if (simpleMap == null) {
        break missingId;
      }
      // If the nested bind throws, that exception propagates from here before title and the later
      // ids are checked.
      LayoutSimpleMapBinding binding_simpleMap = LayoutSimpleMapBinding.bind(simpleMap);

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txt_distance;
      MaterialTextView txtDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtDistance == null) {
        break missingId;
      }

      id = R.id.txt_height;
      MaterialTextView txtHeight = ViewBindings.findChildViewById(rootView, id);
      if (txtHeight == null) {
        break missingId;
      }

      id = R.id.txt_latitude;
      MaterialTextView txtLatitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLatitude == null) {
        break missingId;
      }

      id = R.id.txt_longitude;
      MaterialTextView txtLongitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLongitude == null) {
        break missingId;
      }

      // view is the last check, so passing it means all eleven lookups succeeded.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The constructor receives binding_simpleMap in the map slot, not the raw simpleMap view.
      return new DialogBaseStationFragmentBinding((ConstraintLayout) rootView, layoutResult,
          layoutResult2, layoutResult3, layoutResult4, binding_simpleMap, title, txtDistance,
          txtHeight, txtLatitude, txtLongitude, view);
    }
    // On this path id holds the first id whose lookup returned null, and its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

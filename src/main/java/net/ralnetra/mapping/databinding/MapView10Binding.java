/*
 * Binds the map_view_10 layout, a FrameLayout holding a MapView plus compass, scale, dark-mode and
 * two custom-view containers, to typed public fields. inflate creates the tree and passes its root
 * to bind. bind looks up all seven children in a fixed order and builds an instance only when
 * every one is present, otherwise it throws naming the first absent id. A constructed binding
 * therefore never has a null field.
 */
package net.ralnetra.mapping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.esri.android.map.MapView;

import net.ralnetra.mapping.R;

public final class MapView10Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton compassView;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup, unlike the typed
   * fields, whose assignment fails with ClassCastException on a mismatched class.
   */
  @NonNull
  public final View darkMode;

  @NonNull
  public final LinearLayout mapCustomViews;

  @NonNull
  public final LinearLayout mapCustomViewsTop;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final View scaleBar;

  @NonNull
  public final TextView scaleText;

  private MapView10Binding(@NonNull FrameLayout rootView, @NonNull ImageButton compassView,
      @NonNull View darkMode, @NonNull LinearLayout mapCustomViews,
      @NonNull LinearLayout mapCustomViewsTop, @NonNull MapView mapView, @NonNull View scaleBar,
      @NonNull TextView scaleText) {
    this.rootView = rootView;
    this.compassView = compassView;
    this.darkMode = darkMode;
    this.mapCustomViews = mapCustomViews;
    this.mapCustomViewsTop = mapCustomViewsTop;
    this.mapView = mapView;
    this.scaleBar = scaleBar;
    this.scaleText = scaleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapView10Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapView10Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the FrameLayout itself rather than the parent;
    // attaching happens below only when requested.
    View root = inflater.inflate(R.layout.map_view_10, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapView10Binding bind(@NonNull View rootView) {
    // Looks up each required direct child; the id of the first missing one is reported.
    int id;
    // Lookups run in declaration order and each failure breaks out with id still set. For example,
    // if compass_view and dark_mode resolve but mapCustomViewsTop is absent, the error path sees
    // id equal to R.id.mapCustomViewsTop, and later ids such as mapView are never checked.
    missingId: {
      id = R.id.compass_view;
      ImageButton compassView = ViewBindings.findChildViewById(rootView, id);
      if (compassView == null) {
        break missingId;
      }

      id = R.id.dark_mode;
      View darkMode = ViewBindings.findChildViewById(rootView, id);
      if (darkMode == null) {
        break missingId;
      }

      id = R.id.mapCustomViews;
      LinearLayout mapCustomViews = ViewBindings.findChildViewById(rootView, id);
      if (mapCustomViews == null) {
        break missingId;
      }

      id = R.id.mapCustomViewsTop;
      LinearLayout mapCustomViewsTop = ViewBindings.findChildViewById(rootView, id);
      if (mapCustomViewsTop == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.scaleBar;
      View scaleBar = ViewBindings.findChildViewById(rootView, id);
      if (scaleBar == null) {
        break missingId;
      }

      id = R.id.scaleText;
      TextView scaleText = ViewBindings.findChildViewById(rootView, id);
      if (scaleText == null) {
        break missingId;
      }

      // Only reached after all seven views are found; casting the root throws ClassCastException
      // if it is not a FrameLayout.
      return new MapView10Binding((FrameLayout) rootView, compassView, darkMode, mapCustomViews,
          mapCustomViewsTop, mapView, scaleBar, scaleText);
    }
    // The id is turned into its package:type/entry resource name so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

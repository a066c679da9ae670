/*
 * Binds the layout_simple_map layout, whose ConstraintLayout root holds two LinearLayouts and a
 * MapView, to typed fields so callers skip repeated lookups. inflate builds the view tree and
 * always ends in bind. bind resolves every child once and either returns a fully filled instance
 * or throws, so a constructed binding never holds a null view.
 */
package net.ralnetra.mapping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.esri.android.map.MapView;

import net.ralnetra.mapping.R;

public final class LayoutSimpleMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final LinearLayout mapCustomViews;

  @NonNull
  public final MapView simpleMap;

  private LayoutSimpleMapBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout layout,
      @NonNull LinearLayout mapCustomViews, @NonNull MapView simpleMap) {
    this.rootView = rootView;
    this.layout = layout;
    this.mapCustomViews = mapCustomViews;
    this.simpleMap = simpleMap;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSimpleMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSimpleMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than the parent,
    // which is what bind expects; addView below then attaches it if asked.
    View root = inflater.inflate(R.layout.layout_simple_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSimpleMapBinding bind(@NonNull View rootView) {
    // Looks up each required direct child; the id of the first missing one is reported.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path while id still
    // holds the id that failed. For example, if layout is found but mapCustomViews is not, id
    // equals R.id.mapCustomViews when the block exits.
    missingId: {
      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.mapCustomViews;
      LinearLayout mapCustomViews = ViewBindings.findChildViewById(rootView, id);
      if (mapCustomViews == null) {
        break missingId;
      }

      id = R.id.simple_map;
      MapView simpleMap = ViewBindings.findChildViewById(rootView, id);
      if (simpleMap == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeed; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new LayoutSimpleMapBinding((ConstraintLayout) rootView, layout, mapCustomViews,
          simpleMap);
    }
    // getResourceName gives a package:type/entry string, so the message names the missing view
    // readably instead of as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

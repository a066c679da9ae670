/*
 * Binds the map_view layout, a FrameLayout with a compass button, a custom-view container and a
 * scale bar with its text, to typed fields. inflate builds the tree and always finishes in bind.
 * bind checks the four children in a fixed order and either returns a complete instance or throws,
 * so a binding never holds a null field.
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

import net.ralnetra.mapping.R;

public final class MapViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton compassBtn;

  @NonNull
  public final LinearLayout mapCustomViews;

  @NonNull
  public final View scaleBar;

  @NonNull
  public final TextView scaleText;

  private MapViewBinding(@NonNull FrameLayout rootView, @NonNull ImageButton compassBtn,
      @NonNull LinearLayout mapCustomViews, @NonNull View scaleBar, @NonNull TextView scaleText) {
    this.rootView = rootView;
    this.compassBtn = compassBtn;
    this.mapCustomViews = mapCustomViews;
    this.scaleBar = scaleBar;
    this.scaleText = scaleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the layout's own FrameLayout rather than the parent,
    // which bind requires for its cast.
    View root = inflater.inflate(R.layout.map_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapViewBinding bind(@NonNull View rootView) {
    // Looks up each required direct child; the id of the first missing one is reported.
    int id;
    // Each failed lookup breaks out of this block with id left at the id that failed. For example,
    // if compassBtn and mapCustomViews are found but scaleBar is not, id is R.id.scaleBar and
    // scaleText is never looked up.
    missingId: {
      id = R.id.compassBtn;
      ImageButton compassBtn = ViewBindings.findChildViewById(rootView, id);
      if (compassBtn == null) {
        break missingId;
      }

      id = R.id.mapCustomViews;
      LinearLayout mapCustomViews = ViewBindings.findChildViewById(rootView, id);
      if (mapCustomViews == null) {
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

      // This runs only once all four views are found; the root cast throws ClassCastException if
      // the root is not a FrameLayout.
      return new MapViewBinding((FrameLayout) rootView, compassBtn, mapCustomViews, scaleBar,
          scaleText);
    }
    // getResourceName turns the integer id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an inflated fab_menu layout whose top view is a FloatingActionMenu, giving typed access to
 * it through getRoot. Callers either use inflate, which builds the view and hands it to bind, or
 * pass an existing view directly to bind.
 */
package net.ralnetra.mapping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.clans.fab.FloatingActionMenu;

import net.ralnetra.mapping.R;

public final class FabMenuBinding implements ViewBinding {
  @NonNull
  private final FloatingActionMenu rootView;

  private FabMenuBinding(@NonNull FloatingActionMenu rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FloatingActionMenu getRoot() {
    return rootView;
  }

  @NonNull
  public static FabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own top view rather than the parent,
    // so bind receives the menu; attaching is done separately below.
    View root = inflater.inflate(R.layout.fab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabMenuBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view is not a FloatingActionMenu.
    return new FabMenuBinding((FloatingActionMenu) rootView);
  }
}

/*
 * Binds fragment_raster: a FrameLayout root with a RecyclerView and an included empty-directory
 * block. bind first finds the view under R.id.empty_directory and hands it to
 * EmptyDirectoryBinding.bind, keeping that binding as a field, then finds the RecyclerView. A
 * failure inside the nested bind is thrown by EmptyDirectoryBinding with its own child's ID, not
 * through this method's label.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ralnetra.raysurvey.R;

public final class FragmentRasterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding whose getRoot is the view found under R.id.empty_directory in this layout.
   */
  @NonNull
  public final EmptyDirectoryBinding emptyDirectory;

  @NonNull
  public final RecyclerView rasterRecycler;

  private FragmentRasterBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyDirectoryBinding emptyDirectory, @NonNull RecyclerView rasterRecycler) {
    this.rootView = rootView;
    this.emptyDirectory = emptyDirectory;
    this.rasterRecycler = rasterRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRasterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_raster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRasterBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.empty_directory;
      View emptyDirectory = ViewBindings.findChildViewById(rootView, id);
      if (emptyDirectory == null) {
        break missingId;
      }
      // Runs before raster_recycler is checked, so a broken empty-directory block throws first
      // even if the RecyclerView is also missing.
      EmptyDirectoryBinding binding_emptyDirectory = EmptyDirectoryBinding.bind(emptyDirectory);

      id = R.id.raster_recycler;
      RecyclerView rasterRecycler = ViewBindings.findChildViewById(rootView, id);
      if (rasterRecycler == null) {
        break missingId;
      }

      // Only this root needs to be a FrameLayout; the cast happens after both children are
      // resolved.
      return new FragmentRasterBinding((FrameLayout) rootView, binding_emptyDirectory,
          rasterRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

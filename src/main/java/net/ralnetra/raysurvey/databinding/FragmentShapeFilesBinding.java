/*
 * Binds fragment_shape_files: a ConstraintLayout root holding a RecyclerView and a nested
 * empty-directory block. inflate passes the inflated root to bind. bind resolves empty_directory
 * first, wraps it with EmptyDirectoryBinding.bind, then resolves shape_file_recycler. Either both
 * parts are bound and non-null, or an exception stops construction.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ralnetra.raysurvey.R;

public final class FragmentShapeFilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view under R.id.empty_directory must itself be a ConstraintLayout containing caption1,
   * caption2, directory_empty_view and icon, or the nested bind throws.
   */
  @NonNull
  public final EmptyDirectoryBinding emptyDirectory;

  @NonNull
  public final RecyclerView shapeFileRecycler;

  private FragmentShapeFilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull EmptyDirectoryBinding emptyDirectory, @NonNull RecyclerView shapeFileRecycler) {
    this.rootView = rootView;
    this.emptyDirectory = emptyDirectory;
    this.shapeFileRecycler = shapeFileRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShapeFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShapeFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the layout root for
    // bind; the manual addView requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shape_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShapeFilesBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.empty_directory;
      View emptyDirectory = ViewBindings.findChildViewById(rootView, id);
      if (emptyDirectory == null) {
        break missingId;
      }
      // Validation of the nested block happens here, before shape_file_recycler is looked up, so
      // its missing IDs are reported ahead of a missing RecyclerView.
      EmptyDirectoryBinding binding_emptyDirectory = EmptyDirectoryBinding.bind(emptyDirectory);

      id = R.id.shape_file_recycler;
      RecyclerView shapeFileRecycler = ViewBindings.findChildViewById(rootView, id);
      if (shapeFileRecycler == null) {
        break missingId;
      }

      return new FragmentShapeFilesBinding((ConstraintLayout) rootView, binding_emptyDirectory,
          shapeFileRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The name reported is whichever ID was assigned last before the break, for example
    // id/shape_file_recycler when only the RecyclerView is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

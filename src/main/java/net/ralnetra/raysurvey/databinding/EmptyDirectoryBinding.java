/*
 * Gives typed, non-null access to the views of the empty_directory layout: two captions, an icon,
 * a LinearLayoutCompat and the ConstraintLayout root. Both inflate overloads build the view tree
 * and pass its root to bind. bind looks up each child by ID and either returns a fully populated
 * binding or throws. FragmentRasterBinding and FragmentShapeFilesBinding call bind directly on the
 * view they find under R.id.empty_directory, so that view must itself be a ConstraintLayout
 * holding these four children.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class EmptyDirectoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView caption1;

  @NonNull
  public final MaterialTextView caption2;

  @NonNull
  public final LinearLayoutCompat directoryEmptyView;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * Holds the same object as rootView, because bind passes the cast root for both arguments.
   */
  @NonNull
  public final ConstraintLayout root;

  private EmptyDirectoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView caption1, @NonNull MaterialTextView caption2,
      @NonNull LinearLayoutCompat directoryEmptyView, @NonNull AppCompatImageView icon,
      @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.caption1 = caption1;
    this.caption2 = caption2;
    this.directoryEmptyView = directoryEmptyView;
    this.icon = icon;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build layout params from
    // parent but still return the inflated root, which bind needs; attaching then happens by hand,
    // so a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.empty_directory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyDirectoryBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.caption1;
      MaterialTextView caption1 = ViewBindings.findChildViewById(rootView, id);
      if (caption1 == null) {
        break missingId;
      }

      id = R.id.caption2;
      MaterialTextView caption2 = ViewBindings.findChildViewById(rootView, id);
      // When caption1 is found but caption2 is not, id still holds R.id.caption2 at the break, so
      // the message names caption2 and no later lookup runs.
      if (caption2 == null) {
        break missingId;
      }

      id = R.id.directory_empty_view;
      LinearLayoutCompat directoryEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (directoryEmptyView == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The cast comes only after all four lookups succeed, so a root of another class passes the
      // ID checks and then fails with ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new EmptyDirectoryBinding((ConstraintLayout) rootView, caption1, caption2,
          directoryEmptyView, icon, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

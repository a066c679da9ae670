/*
 * Binds the dialog_backup layout: a ConstraintLayout root with a toolbar, title, nested
 * ConstraintLayout, linear progress indicator and four project text views. inflate creates the
 * tree and passes it to bind. bind fetches each view by id in declared order and throws a
 * NullPointerException that names the first id it cannot find.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class DialogBackupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested layout found by id, separate from the private root, which is also a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final LinearProgressIndicator progressBar2;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final MaterialTextView tvProjectCount;

  @NonNull
  public final MaterialTextView tvProjectMax;

  @NonNull
  public final MaterialTextView tvProjectName;

  @NonNull
  public final MaterialTextView tvProjectTitle;

  /**
   * Takes the root first and then the eight views, in the same order as the public fields and the
   * lookups in bind.
   */
  private DialogBackupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull LinearProgressIndicator progressBar2, @NonNull MaterialTextView title,
      @NonNull ConstraintLayout toolbar, @NonNull MaterialTextView tvProjectCount,
      @NonNull MaterialTextView tvProjectMax, @NonNull MaterialTextView tvProjectName,
      @NonNull MaterialTextView tvProjectTitle) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.progressBar2 = progressBar2;
    this.title = title;
    this.toolbar = toolbar;
    this.tvProjectCount = tvProjectCount;
    this.tvProjectMax = tvProjectMax;
    this.tvProjectName = tvProjectName;
    this.tvProjectTitle = tvProjectTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Result is detached, so the caller must add getRoot to a hierarchy or use it as dialog
    // content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size layout params here. Attaching is done separately, and a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.dialog_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBackupBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by its resource name.
    int id;
    // Reaching the end of this block means every lookup succeeded. Any break skips the constructor
    // and goes to the throw below.
    missingId: {
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      LinearProgressIndicator progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Example: if tv_project_count alone is absent, the four earlier lookups succeed and id
      // holds R.id.tv_project_count, so that is the name reported.
      id = R.id.tv_project_count;
      MaterialTextView tvProjectCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectCount == null) {
        break missingId;
      }

      id = R.id.tv_project_max;
      MaterialTextView tvProjectMax = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectMax == null) {
        break missingId;
      }

      id = R.id.tv_project_name;
      MaterialTextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      id = R.id.tv_project_title;
      MaterialTextView tvProjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs last, so a root of another class passes every child
      // lookup and then fails with ClassCastException.
      return new DialogBackupBinding((ConstraintLayout) rootView, constraintLayout, progressBar2,
          title, toolbar, tvProjectCount, tvProjectMax, tvProjectName, tvProjectTitle);
    }
    // id always holds the last id tried, which on this path is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

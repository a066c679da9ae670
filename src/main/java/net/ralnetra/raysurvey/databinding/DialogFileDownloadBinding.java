/*
 * Binds the dialog_file_download layout, a ConstraintLayout root with a toolbar, title, linear
 * progress indicator, progress text and cancel button. inflate builds the view tree, and bind
 * resolves the five child views by id in a fixed order. It returns a holder only when all five are
 * present, and otherwise throws a NullPointerException with the resource name of the first absent
 * id.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class DialogFileDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain Button, so any Button subclass in the layout, Material buttons included,
   * satisfies the assignment in bind.
   */
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * tvProgress is a plain TextView while title is a MaterialTextView. The assignments in bind need
   * these classes or subclasses of them.
   */
  @NonNull
  public final TextView tvProgress;

  private DialogFileDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull LinearProgressIndicator progressBar,
      @NonNull MaterialTextView title, @NonNull ConstraintLayout toolbar,
      @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.progressBar = progressBar;
    this.title = title;
    this.toolbar = toolbar;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind always receives the layout's own root. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.dialog_file_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileDownloadBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by its resource name.
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that view's
    // id.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a non-ConstraintLayout root fails
      // here with ClassCastException.
      return new DialogFileDownloadBinding((ConstraintLayout) rootView, btnCancel, progressBar,
          title, toolbar, tvProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds activity_basic_layout, a constraint-layout root with a recycler view and an included
 * toolbar, to typed fields. inflate creates the tree and calls bind. bind finds recycler_view,
 * then toolbar_top, under the root, wraps the toolbar in ToolbarBinding and returns the binding.
 * If an id is not found, it throws a NullPointerException naming the first such id.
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

public final class ActivityBasicLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Binding of the included toolbar rather than its root view.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  private ActivityBasicLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarBinding toolbarTop) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbarTop = toolbarTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBasicLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBasicLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so root is the layout's top view. parent, if given, only supplies
    // layout params, and addView attaches the root afterwards when asked.
    View root = inflater.inflate(R.layout.activity_basic_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBasicLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      return new ActivityBasicLayoutBinding((ConstraintLayout) rootView, recyclerView,
          binding_toolbarTop);
    }
    // id holds whichever of recycler_view or toolbar_top was searched last, for example
    // R.id.toolbar_top when only the toolbar is absent, so that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

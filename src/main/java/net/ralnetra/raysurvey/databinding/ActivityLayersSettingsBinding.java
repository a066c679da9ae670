/*
 * Binds the activity_layers_settings layout to a tab strip, a view pager and a nested
 * ToolbarBinding for the included toolbar_top. inflate builds the tree, and bind checks
 * tab_layout, toolbar_top and view_pager in that order. It constructs the holder only if all three
 * exist and otherwise throws with the first missing ID's resource name.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.ralnetra.raysurvey.R;

public final class ActivityLayersSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final ViewPager viewPager;

  private ActivityLayersSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout, @NonNull ToolbarBinding toolbarTop, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.toolbarTop = toolbarTop;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLayersSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLayersSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the layout root is returned, then attached manually;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_layers_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLayersSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // Runs before view_pager is looked up, so a missing view_pager is reported only after the
      // toolbar has been bound.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Assumes a ConstraintLayout root; any other root throws ClassCastException.
      return new ActivityLayersSettingsBinding((ConstraintLayout) rootView, tabLayout, binding_toolbarTop, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

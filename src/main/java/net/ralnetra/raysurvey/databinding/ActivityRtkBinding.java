/*
 * Wraps the views of the activity_rtk layout, a tab strip, a paging container and a toolbar, as
 * typed fields. inflate builds the layout and passes its root to bind, and bind can also be called
 * on an existing tree. bind checks the children in the written order and throws with the name of
 * the first missing one. The root itself is also exposed as a named field, without a lookup.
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

public final class ActivityRtkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root rather than
   * by looking up a child.
   */
  @NonNull
  public final ConstraintLayout activityRoverSettings;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * The ViewPager is checked after the toolbar, so if both are absent only toolbar_top is
   * reported.
   */
  @NonNull
  public final ViewPager viewPager;

  private ActivityRtkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityRoverSettings, @NonNull TabLayout tabLayout,
      @NonNull ToolbarBinding toolbarTop, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.activityRoverSettings = activityRoverSettings;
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
  public static ActivityRtkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRtkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind searches this layout's root; attaching, when
    // requested, follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_rtk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRtkBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Any break skips the constructor and lands on the throw below, with id naming the child that
    // was not found.
    missingId: {
      // Taken straight from rootView because the child lookups search only descendants and would
      // never match the root. It needs no null check, but a root that is not a ConstraintLayout
      // throws ClassCastException here, before any lookup.
      ConstraintLayout activityRoverSettings = (ConstraintLayout) rootView;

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
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as activityRoverSettings, so
      // both fields hold the same object.
      return new ActivityRtkBinding((ConstraintLayout) rootView, activityRoverSettings, tabLayout,
          binding_toolbarTop, viewPager);
    }
    // Converts the failing id to package:type/entry text. For example, if only view_pager is
    // absent, the message ends in :id/view_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

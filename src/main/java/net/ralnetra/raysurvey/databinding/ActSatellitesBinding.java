/*
 * Gives the act_satellites layout typed fields for its tab strip, pager and included toolbar.
 * Either inflate overload builds the view tree and passes it to bind. bind finds each child by id
 * in a fixed order and builds the instance only when all are found; otherwise it throws, naming
 * the first id not found. The fields are final, so a binding stays tied to one view tree.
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

public final class ActSatellitesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: the layout's root carries this id, so bind gets it by casting the
   * root, not by searching its children.
   */
  @NonNull
  public final ConstraintLayout activityRoverSettings;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Holds the binding of the included toolbar layout, not its bare root view, so the toolbar's own
   * children are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final ViewPager viewPager;

  private ActSatellitesBinding(@NonNull ConstraintLayout rootView,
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
  public static ActSatellitesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSatellitesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit it, while false holds off
    // attaching. The addView below then attaches only on request, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.act_satellites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSatellitesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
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

      return new ActSatellitesBinding((ConstraintLayout) rootView, activityRoverSettings, tabLayout,
          binding_toolbarTop, viewPager);
    }
    // id still holds the value set just before the failed lookup. For example, if only the pager
    // is absent it is R.id.view_pager, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

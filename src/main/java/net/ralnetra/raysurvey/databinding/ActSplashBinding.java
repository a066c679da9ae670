/*
 * Binds the act_splash layout to final typed fields: a FrameLayout root holding buttons, motion
 * layouts, image shapes, text views, a pager and a dots row. inflate creates the tree and calls
 * bind. bind looks up every field by id beneath the root, one after another, and builds the
 * binding only once the last lookup succeeds. The first absent id stops the search and goes into
 * the message of a NullPointerException, so later ids are not checked.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.ralnetra.raysurvey.R;
import net.ralnetra.raysurvey.views.NonSwipeAbleViewPager;

public final class ActSplashBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as a FrameLayout. Unlike the other fields, it is the
   * layout's root itself rather than a looked-up child.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnPrev;

  @NonNull
  public final ConstraintLayout clBack;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ConstraintLayout introContainer;

  @NonNull
  public final ImageView ivRalnetra;

  @NonNull
  public final ImageView logoShape;

  @NonNull
  public final MotionLayout motion;

  @NonNull
  public final MotionLayout motionCopyRight;

  @NonNull
  public final ImageView shape1;

  @NonNull
  public final ImageView shape2;

  @NonNull
  public final ImageView shape3;

  @NonNull
  public final ImageView shape4;

  @NonNull
  public final LinearLayout splashButtonHolder;

  @NonNull
  public final TextView tvCopyRight;

  @NonNull
  public final TextView tvGnss;

  /**
   * Typed as NonSwipeAbleViewPager, so the view with id viewPager in the layout must be of that
   * class or a subclass for bind to succeed.
   */
  @NonNull
  public final NonSwipeAbleViewPager viewPager;

  @NonNull
  public final LinearLayout viewpagerDots;

  private ActSplashBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnNext,
      @NonNull MaterialButton btnPrev, @NonNull ConstraintLayout clBack,
      @NonNull Guideline guideline4, @NonNull ConstraintLayout introContainer,
      @NonNull ImageView ivRalnetra, @NonNull ImageView logoShape, @NonNull MotionLayout motion,
      @NonNull MotionLayout motionCopyRight, @NonNull ImageView shape1, @NonNull ImageView shape2,
      @NonNull ImageView shape3, @NonNull ImageView shape4, @NonNull LinearLayout splashButtonHolder,
      @NonNull TextView tvCopyRight, @NonNull TextView tvGnss,
      @NonNull NonSwipeAbleViewPager viewPager, @NonNull LinearLayout viewpagerDots) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.clBack = clBack;
    this.guideline4 = guideline4;
    this.introContainer = introContainer;
    this.ivRalnetra = ivRalnetra;
    this.logoShape = logoShape;
    this.motion = motion;
    this.motionCopyRight = motionCopyRight;
    this.shape1 = shape1;
    this.shape2 = shape2;
    this.shape3 = shape3;
    this.shape4 = shape4;
    this.splashButtonHolder = splashButtonHolder;
    this.tvCopyRight = tvCopyRight;
    this.tvGnss = tvGnss;
    this.viewPager = viewPager;
    this.viewpagerDots = viewpagerDots;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the returned root is detached and has no parent-derived layout
    // params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding afterwards means root is the layout's own top
    // view, which bind expects. Attaching inside inflate would return parent instead.
    View root = inflater.inflate(R.layout.act_splash, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks out with id still set to the value assigned just
    // before it. The code after the block turns that id into the error message. A full run returns
    // from inside the block, so the throw is reached only on failure.
    missingId: {
      id = R.id.btn_next;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      // Its generic result is cast to MaterialButton here, so a view with this id but another
      // class fails with ClassCastException rather than the missing-view error.
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      MaterialButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.cl_back;
      ConstraintLayout clBack = ViewBindings.findChildViewById(rootView, id);
      if (clBack == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.intro_container;
      ConstraintLayout introContainer = ViewBindings.findChildViewById(rootView, id);
      if (introContainer == null) {
        break missingId;
      }

      id = R.id.iv_ralnetra;
      ImageView ivRalnetra = ViewBindings.findChildViewById(rootView, id);
      if (ivRalnetra == null) {
        break missingId;
      }

      id = R.id.logo_shape;
      ImageView logoShape = ViewBindings.findChildViewById(rootView, id);
      if (logoShape == null) {
        break missingId;
      }

      id = R.id.motion;
      MotionLayout motion = ViewBindings.findChildViewById(rootView, id);
      if (motion == null) {
        break missingId;
      }

      id = R.id.motion_copy_right;
      MotionLayout motionCopyRight = ViewBindings.findChildViewById(rootView, id);
      if (motionCopyRight == null) {
        break missingId;
      }

      id = R.id.shape1;
      ImageView shape1 = ViewBindings.findChildViewById(rootView, id);
      if (shape1 == null) {
        break missingId;
      }

      id = R.id.shape2;
      ImageView shape2 = ViewBindings.findChildViewById(rootView, id);
      if (shape2 == null) {
        break missingId;
      }

      id = R.id.shape3;
      ImageView shape3 = ViewBindings.findChildViewById(rootView, id);
      if (shape3 == null) {
        break missingId;
      }

      id = R.id.shape4;
      ImageView shape4 = ViewBindings.findChildViewById(rootView, id);
      if (shape4 == null) {
        break missingId;
      }

      id = R.id.splash_button_holder;
      LinearLayout splashButtonHolder = ViewBindings.findChildViewById(rootView, id);
      if (splashButtonHolder == null) {
        break missingId;
      }

      id = R.id.tv_copy_right;
      TextView tvCopyRight = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyRight == null) {
        break missingId;
      }

      id = R.id.tv_gnss;
      TextView tvGnss = ViewBindings.findChildViewById(rootView, id);
      if (tvGnss == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NonSwipeAbleViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewpager_dots;
      LinearLayout viewpagerDots = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerDots == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all eighteen lookups succeed, so a root of another
      // type with every child present fails here with ClassCastException.
      return new ActSplashBinding((FrameLayout) rootView, btnNext, btnPrev, clBack, guideline4,
          introContainer, ivRalnetra, logoShape, motion, motionCopyRight, shape1, shape2, shape3,
          shape4, splashButtonHolder, tvCopyRight, tvGnss, viewPager, viewpagerDots);
    }
    // For example, if only tv_gnss is absent, id equals R.id.tv_gnss and the message ends with
    // that id's resource name in package:id/tv_gnss form. getResourceName itself throws if the id
    // is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

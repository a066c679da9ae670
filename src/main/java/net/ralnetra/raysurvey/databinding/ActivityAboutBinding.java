/*
 * Gives the activity_about layout a typed binding: a constraint-layout root, text views, icons, a
 * card, a link button, several plain View entries and an included toolbar. inflate builds the tree
 * and hands it to bind. bind resolves each id below the root in a fixed order, wraps the included
 * toolbar in its own binding, and only then builds the instance. Any absent id aborts with a
 * NullPointerException naming it, so no partly bound object is returned.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to ConstraintLayout only after every child lookup has
   * succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton aboutLinkBtn;

  @NonNull
  public final MaterialTextView callTxt;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final MaterialCardView deviceCard;

  @NonNull
  public final MaterialTextView deviceVersion;

  @NonNull
  public final ImageView ivCall;

  @NonNull
  public final ImageView ivDevice;

  @NonNull
  public final ImageView ivSoftware;

  @NonNull
  public final MaterialTextView materialTextView2;

  @NonNull
  public final MaterialTextView materialTextView3;

  @NonNull
  public final MaterialTextView softwareBuiltonTxt;

  @NonNull
  public final MaterialTextView softwareVersionTxt;

  /**
   * Binding of the included toolbar, built by ToolbarBinding.bind from the view found under
   * toolbar_top. Callers go through it to reach the toolbar's children.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * view, view3, view4, view5 and viewMid are typed only as View, so bind accepts any view class
   * for these ids and no cast can fail for them.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View viewMid;

  @NonNull
  public final MaterialTextView websiteTxt;

  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton aboutLinkBtn, @NonNull MaterialTextView callTxt,
      @NonNull ConstraintLayout constraintLayout2, @NonNull MaterialCardView deviceCard,
      @NonNull MaterialTextView deviceVersion, @NonNull ImageView ivCall,
      @NonNull ImageView ivDevice, @NonNull ImageView ivSoftware,
      @NonNull MaterialTextView materialTextView2, @NonNull MaterialTextView materialTextView3,
      @NonNull MaterialTextView softwareBuiltonTxt, @NonNull MaterialTextView softwareVersionTxt,
      @NonNull ToolbarBinding toolbarTop, @NonNull View view, @NonNull View view3,
      @NonNull View view4, @NonNull View view5, @NonNull View viewMid,
      @NonNull MaterialTextView websiteTxt) {
    this.rootView = rootView;
    this.aboutLinkBtn = aboutLinkBtn;
    this.callTxt = callTxt;
    this.constraintLayout2 = constraintLayout2;
    this.deviceCard = deviceCard;
    this.deviceVersion = deviceVersion;
    this.ivCall = ivCall;
    this.ivDevice = ivDevice;
    this.ivSoftware = ivSoftware;
    this.materialTextView2 = materialTextView2;
    this.materialTextView3 = materialTextView3;
    this.softwareBuiltonTxt = softwareBuiltonTxt;
    this.softwareVersionTxt = softwareVersionTxt;
    this.toolbarTop = toolbarTop;
    this.view = view;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.viewMid = viewMid;
    this.websiteTxt = websiteTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving the caller to place getRoot in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed to the inflater only so root gets layout params that match it. Attachment
    // is done separately below, so root stays the layout's top view for bind.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id first, then searches, then breaks out on null. Keeping that order is what
    // lets the code after the block name the right missing view. A new field must follow the same
    // pattern and be passed to the constructor.
    missingId: {
      id = R.id.about_link_btn;
      // The lookup covers the root's children and their subtrees. If two views share an id,
      // findViewById's depth-first order picks the first match found.
      MaterialButton aboutLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutLinkBtn == null) {
        break missingId;
      }

      id = R.id.call_txt;
      MaterialTextView callTxt = ViewBindings.findChildViewById(rootView, id);
      if (callTxt == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.device_card;
      MaterialCardView deviceCard = ViewBindings.findChildViewById(rootView, id);
      if (deviceCard == null) {
        break missingId;
      }

      id = R.id.device_version;
      MaterialTextView deviceVersion = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersion == null) {
        break missingId;
      }

      id = R.id.iv_call;
      ImageView ivCall = ViewBindings.findChildViewById(rootView, id);
      if (ivCall == null) {
        break missingId;
      }

      id = R.id.iv_device;
      ImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivDevice == null) {
        break missingId;
      }

      id = R.id.iv_software;
      ImageView ivSoftware = ViewBindings.findChildViewById(rootView, id);
      if (ivSoftware == null) {
        break missingId;
      }

      id = R.id.materialTextView2;
      MaterialTextView materialTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView2 == null) {
        break missingId;
      }

      id = R.id.materialTextView3;
      MaterialTextView materialTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView3 == null) {
        break missingId;
      }

      id = R.id.software_builton_txt;
      MaterialTextView softwareBuiltonTxt = ViewBindings.findChildViewById(rootView, id);
      if (softwareBuiltonTxt == null) {
        break missingId;
      }

      id = R.id.software_version_txt;
      MaterialTextView softwareVersionTxt = ViewBindings.findChildViewById(rootView, id);
      if (softwareVersionTxt == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      // Kept as a plain View because the id marks an included layout; ToolbarBinding.bind on the
      // next line turns it into that layout's binding.
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so anything ToolbarBinding.bind throws comes up before
      // the checks for view through website_txt.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      id = R.id.view_mid;
      View viewMid = ViewBindings.findChildViewById(rootView, id);
      if (viewMid == null) {
        break missingId;
      }

      id = R.id.website_txt;
      MaterialTextView websiteTxt = ViewBindings.findChildViewById(rootView, id);
      if (websiteTxt == null) {
        break missingId;
      }

      // Arguments must follow the constructor's order exactly. There are seven MaterialTextView
      // parameters and five View ones, so a swapped pair of the same type would compile but bind
      // the wrong views.
      return new ActivityAboutBinding((ConstraintLayout) rootView, aboutLinkBtn, callTxt,
          constraintLayout2, deviceCard, deviceVersion, ivCall, ivDevice, ivSoftware,
          materialTextView2, materialTextView3, softwareBuiltonTxt, softwareVersionTxt,
          binding_toolbarTop, view, view3, view4, view5, viewMid, websiteTxt);
    }
    // Example: if device_card is absent, bind stops there with id set to R.id.device_card. The
    // message names that id, and the lookups from device_version onward never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

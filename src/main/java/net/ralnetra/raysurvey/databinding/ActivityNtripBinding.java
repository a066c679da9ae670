/*
 * Binds the views of the activity_ntrip layout to typed fields: image views, text views, a card, a
 * scroll view, a list, a floating action button, a bottom bar and a toolbar. inflate creates the
 * tree and passes its root to bind. bind looks up twenty-one required ids in a fixed order, wraps
 * the included toolbar in ToolbarBinding, and builds the instance only once all are found. If an
 * id is absent, bind stops at it and throws a NullPointerException carrying that id's resource
 * name, so a partially bound object is never returned.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * The binding class used with the `activity_ntrip` layout file.
 */
@SuppressWarnings("unused")
public final class ActivityNtripBinding implements ViewBinding {

  /**
   * This is the layout's root, returned by getRoot and never looked up by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  @NonNull
  public final CardView connectionCard;

  @NonNull
  public final AppCompatImageView connectionIcon;

  @NonNull
  public final FloatingActionButton fabConnect;

  @NonNull
  public final AppCompatImageView iconDataReceived;

  @NonNull
  public final AppCompatImageView iconIp;

  /**
   * iconUser and userIcon are separate views with the ids icon_user and user_icon, and each is
   * looked up on its own.
   */
  @NonNull
  public final AppCompatImageView iconUser;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is the platform ScrollView class, so the lookup fails with ClassCastException if the view
   * under sl_ntrip_data is of an unrelated class.
   */
  @NonNull
  public final ScrollView slNtripData;

  @NonNull
  public final ToolbarBinding toolbarTop;

  @NonNull
  public final MaterialTextView txtDataReceived;

  @NonNull
  public final MaterialTextView txtIp;

  @NonNull
  public final MaterialTextView txtIpName;

  @NonNull
  public final MaterialTextView txtMountPoint;

  @NonNull
  public final MaterialTextView txtProtocol;

  @NonNull
  public final MaterialTextView txtStatus;

  @NonNull
  public final MaterialTextView txtUser;

  @NonNull
  public final AppCompatImageView userIcon;

  /**
   * view and view1 are typed only as View, so their lookups accept any view class found under
   * these ids.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view1;

  /**
   * All arguments are positional, with seven MaterialTextView, five AppCompatImageView and two
   * View parameters. Reordering arguments in the call at the end of bind would compile but attach
   * views to the wrong fields.
   */
  private ActivityNtripBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull CardView connectionCard, @NonNull AppCompatImageView connectionIcon,
      @NonNull FloatingActionButton fabConnect, @NonNull AppCompatImageView iconDataReceived,
      @NonNull AppCompatImageView iconIp, @NonNull AppCompatImageView iconUser,
      @NonNull RecyclerView recyclerView, @NonNull ScrollView slNtripData,
      @NonNull ToolbarBinding toolbarTop, @NonNull MaterialTextView txtDataReceived,
      @NonNull MaterialTextView txtIp, @NonNull MaterialTextView txtIpName,
      @NonNull MaterialTextView txtMountPoint, @NonNull MaterialTextView txtProtocol,
      @NonNull MaterialTextView txtStatus, @NonNull MaterialTextView txtUser,
      @NonNull AppCompatImageView userIcon, @NonNull View view, @NonNull View view1) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.connectionCard = connectionCard;
    this.connectionIcon = connectionIcon;
    this.fabConnect = fabConnect;
    this.iconDataReceived = iconDataReceived;
    this.iconIp = iconIp;
    this.iconUser = iconUser;
    this.recyclerView = recyclerView;
    this.slNtripData = slNtripData;
    this.toolbarTop = toolbarTop;
    this.txtDataReceived = txtDataReceived;
    this.txtIp = txtIp;
    this.txtIpName = txtIpName;
    this.txtMountPoint = txtMountPoint;
    this.txtProtocol = txtProtocol;
    this.txtStatus = txtStatus;
    this.txtUser = txtUser;
    this.userIcon = userIcon;
    this.view = view;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNtripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNtripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; attaching happens afterwards so the returned
    // view is always the layout's root.
    View root = inflater.inflate(R.layout.activity_ntrip, parent, false);
    // A non-null parent is required whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNtripBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from any check lands after this block with id naming the failed lookup. If
    // bottom_app_bar and bottom_navigation exist but connection_card does not, the throw reports
    // connection_card and no later id is checked.
    missingId: {
      id = R.id.bottom_app_bar;
      // The result type is inferred from the variable. A view of an unrelated class under this id
      // therefore fails with ClassCastException at this assignment, rather than producing null.
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.connection_card;
      CardView connectionCard = ViewBindings.findChildViewById(rootView, id);
      if (connectionCard == null) {
        break missingId;
      }

      id = R.id.connection_icon;
      AppCompatImageView connectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (connectionIcon == null) {
        break missingId;
      }

      id = R.id.fab_connect;
      FloatingActionButton fabConnect = ViewBindings.findChildViewById(rootView, id);
      if (fabConnect == null) {
        break missingId;
      }

      id = R.id.icon_data_received;
      AppCompatImageView iconDataReceived = ViewBindings.findChildViewById(rootView, id);
      if (iconDataReceived == null) {
        break missingId;
      }

      id = R.id.icon_ip;
      AppCompatImageView iconIp = ViewBindings.findChildViewById(rootView, id);
      if (iconIp == null) {
        break missingId;
      }

      id = R.id.icon_user;
      AppCompatImageView iconUser = ViewBindings.findChildViewById(rootView, id);
      if (iconUser == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sl_ntrip_data;
      ScrollView slNtripData = ViewBindings.findChildViewById(rootView, id);
      if (slNtripData == null) {
        break missingId;
      }

      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      // The toolbar's children are resolved inside ToolbarBinding.bind; only its root is checked
      // here.
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.txt_data_received;
      MaterialTextView txtDataReceived = ViewBindings.findChildViewById(rootView, id);
      if (txtDataReceived == null) {
        break missingId;
      }

      id = R.id.txt_ip;
      MaterialTextView txtIp = ViewBindings.findChildViewById(rootView, id);
      if (txtIp == null) {
        break missingId;
      }

      id = R.id.txt_ip_name;
      MaterialTextView txtIpName = ViewBindings.findChildViewById(rootView, id);
      if (txtIpName == null) {
        break missingId;
      }

      id = R.id.txt_mount_point;
      MaterialTextView txtMountPoint = ViewBindings.findChildViewById(rootView, id);
      if (txtMountPoint == null) {
        break missingId;
      }

      id = R.id.txt_protocol;
      MaterialTextView txtProtocol = ViewBindings.findChildViewById(rootView, id);
      if (txtProtocol == null) {
        break missingId;
      }

      id = R.id.txt_status;
      MaterialTextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txt_user;
      MaterialTextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.user_icon;
      AppCompatImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      // The id is named view, like the field and the local variable; each refers to the found
      // child view.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout and runs only after all
      // twenty-one lookups have succeeded.
      return new ActivityNtripBinding((ConstraintLayout) rootView, bottomAppBar, bottomNavigation,
          connectionCard, connectionIcon, fabConnect, iconDataReceived, iconIp, iconUser,
          recyclerView, slNtripData, binding_toolbarTop, txtDataReceived, txtIp, txtIpName,
          txtMountPoint, txtProtocol, txtStatus, txtUser, userIcon, view, view1);
    }
    // getResourceName returns the id's full name in the form package:id/entry, for example ending
    // in id/view1 if only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

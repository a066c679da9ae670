/*
 * Holds typed references to the views the activity_update_device layout must contain: 30 views
 * plus one toolbar binding, alongside the root. Activities reach them without their own lookups.
 * inflate builds the tree from the layout and hands its root to bind, or bind is given a root that
 * already exists. bind walks the ids in the same order as the constructor's parameters and stops
 * at the first id it cannot find, throwing a NullPointerException that names it. Otherwise it
 * passes every reference to the private constructor, and the object only carries them from then
 * on.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.ralnetra.raysurvey.R;
import net.ralnetra.raysurvey.views.NonSwipeAbleViewPager;

public final class ActivityUpdateDeviceBinding implements ViewBinding {
  /**
   * Private and returned by getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomAppBar bottomAppBar;

  @NonNull
  public final CoordinatorLayout bottomNavigation;

  /**
   * The five MaterialButton fields share a type, so only the id matched in bind tells them apart.
   * Two ids swapped in the layout still bind without any error.
   */
  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnCancelSendFile;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnPrev;

  /**
   * clDownload, clDownloadProgress and clSendFileProgress are all ConstraintLayout. The root is
   * one too, but it is never looked up by id and lives only in rootView.
   */
  @NonNull
  public final ConstraintLayout clDownload;

  @NonNull
  public final ConstraintLayout clDownloadProgress;

  @NonNull
  public final ConstraintLayout clSendFileProgress;

  /**
   * Three LinearProgressIndicator fields are bound here: this one, progressBar and
   * sendFileProgress. They come from ids download_progress, progressBar and send_file_progress.
   */
  @NonNull
  public final LinearProgressIndicator downloadProgress;

  @NonNull
  public final FloatingActionButton fabStartUpdate;

  @NonNull
  public final LinearLayout llCurrentVersion;

  @NonNull
  public final LinearLayout llNewVersion;

  @NonNull
  public final LinearLayout llSelectedFile;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final LinearProgressIndicator sendFileProgress;

  @NonNull
  public final ConstraintLayout slidesContainer;

  @NonNull
  public final LinearLayout splashButtonHolder;

  /**
   * Holds the ToolbarBinding built in bind from the toolbar_top view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding toolbarTop;

  /**
   * tvProgress and the eight TextView fields after it share one plain TextView type; as with the
   * buttons, only their ids keep them apart.
   */
  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvSendFileProgress;

  @NonNull
  public final TextView txtCurrentVersion;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtFileName;

  @NonNull
  public final TextView txtFileSize;

  @NonNull
  public final TextView txtNewVersion;

  @NonNull
  public final TextView txtReleaseDate;

  @NonNull
  public final TextView txtSelectedFileSize;

  /**
   * Typed as NonSwipeAbleViewPager, so the view under id viewPager must be that class or a
   * subclass.
   */
  @NonNull
  public final NonSwipeAbleViewPager viewPager;

  @NonNull
  public final LinearLayout viewpagerDots;

  /**
   * Private, so only bind creates instances. The parameters follow bind's lookup order, and they
   * include runs of one type, such as five MaterialButton and nine TextView. Swapping two
   * arguments at the call would still compile while wiring the wrong views.
   */
  private ActivityUpdateDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnCancelSendFile,
      @NonNull MaterialButton btnDownload, @NonNull MaterialButton btnNext,
      @NonNull MaterialButton btnPrev, @NonNull ConstraintLayout clDownload,
      @NonNull ConstraintLayout clDownloadProgress, @NonNull ConstraintLayout clSendFileProgress,
      @NonNull LinearProgressIndicator downloadProgress,
      @NonNull FloatingActionButton fabStartUpdate, @NonNull LinearLayout llCurrentVersion,
      @NonNull LinearLayout llNewVersion, @NonNull LinearLayout llSelectedFile,
      @NonNull LinearProgressIndicator progressBar,
      @NonNull LinearProgressIndicator sendFileProgress,
      @NonNull ConstraintLayout slidesContainer, @NonNull LinearLayout splashButtonHolder,
      @NonNull ToolbarBinding toolbarTop, @NonNull TextView tvProgress,
      @NonNull TextView tvSendFileProgress, @NonNull TextView txtCurrentVersion,
      @NonNull TextView txtDescription, @NonNull TextView txtFileName, @NonNull TextView txtFileSize,
      @NonNull TextView txtNewVersion, @NonNull TextView txtReleaseDate,
      @NonNull TextView txtSelectedFileSize, @NonNull NonSwipeAbleViewPager viewPager,
      @NonNull LinearLayout viewpagerDots) {
    // Plain assignment only; no view is configured or changed while the binding is built.
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomNavigation = bottomNavigation;
    this.btnCancel = btnCancel;
    this.btnCancelSendFile = btnCancelSendFile;
    this.btnDownload = btnDownload;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.clDownload = clDownload;
    this.clDownloadProgress = clDownloadProgress;
    this.clSendFileProgress = clSendFileProgress;
    this.downloadProgress = downloadProgress;
    this.fabStartUpdate = fabStartUpdate;
    this.llCurrentVersion = llCurrentVersion;
    this.llNewVersion = llNewVersion;
    this.llSelectedFile = llSelectedFile;
    this.progressBar = progressBar;
    this.sendFileProgress = sendFileProgress;
    this.slidesContainer = slidesContainer;
    this.splashButtonHolder = splashButtonHolder;
    this.toolbarTop = toolbarTop;
    this.tvProgress = tvProgress;
    this.tvSendFileProgress = tvSendFileProgress;
    this.txtCurrentVersion = txtCurrentVersion;
    this.txtDescription = txtDescription;
    this.txtFileName = txtFileName;
    this.txtFileSize = txtFileSize;
    this.txtNewVersion = txtNewVersion;
    this.txtReleaseDate = txtReleaseDate;
    this.txtSelectedFileSize = txtSelectedFileSize;
    this.viewPager = viewPager;
    this.viewpagerDots = viewpagerDots;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a root with no parent: the layout is inflated without parent layout params and
   * left unattached.
   */
  @NonNull
  public static ActivityUpdateDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with the parent but attachToRoot false lets LayoutInflater build the root's layout
   * params from that parent. The root is then added by hand, and only when attachToParent is true.
   * That case fails at addView if parent is null.
   */
  @NonNull
  public static ActivityUpdateDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_update_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves the id that failed. If btn_next and
    // txt_file_name are both missing, btn_next is reached first and is the one reported.
    missingId: {
      id = R.id.bottom_app_bar;
      BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_cancel_send_file;
      MaterialButton btnCancelSendFile = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSendFile == null) {
        break missingId;
      }

      id = R.id.btn_download;
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_next;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      MaterialButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.cl_download;
      ConstraintLayout clDownload = ViewBindings.findChildViewById(rootView, id);
      if (clDownload == null) {
        break missingId;
      }

      id = R.id.cl_download_progress;
      ConstraintLayout clDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (clDownloadProgress == null) {
        break missingId;
      }

      id = R.id.cl_send_file_progress;
      ConstraintLayout clSendFileProgress = ViewBindings.findChildViewById(rootView, id);
      if (clSendFileProgress == null) {
        break missingId;
      }

      id = R.id.download_progress;
      LinearProgressIndicator downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      // The search covers every descendant of the root, not only its direct children, so a button
      // nested inside another container here is still found.
      id = R.id.fab_start_update;
      FloatingActionButton fabStartUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fabStartUpdate == null) {
        break missingId;
      }

      id = R.id.ll_current_version;
      LinearLayout llCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (llCurrentVersion == null) {
        break missingId;
      }

      id = R.id.ll_new_version;
      LinearLayout llNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (llNewVersion == null) {
        break missingId;
      }

      id = R.id.ll_selected_file;
      LinearLayout llSelectedFile = ViewBindings.findChildViewById(rootView, id);
      if (llSelectedFile == null) {
        break missingId;
      }

      // Unlike most ids here, progressBar and viewPager are camel case in R.id, so the layout must
      // use those exact names.
      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.send_file_progress;
      LinearProgressIndicator sendFileProgress = ViewBindings.findChildViewById(rootView, id);
      if (sendFileProgress == null) {
        break missingId;
      }

      id = R.id.slides_container;
      ConstraintLayout slidesContainer = ViewBindings.findChildViewById(rootView, id);
      if (slidesContainer == null) {
        break missingId;
      }

      id = R.id.splash_button_holder;
      LinearLayout splashButtonHolder = ViewBindings.findChildViewById(rootView, id);
      if (splashButtonHolder == null) {
        break missingId;
      }

      // Fetched as a plain View and wrapped by ToolbarBinding.bind once found. An exception thrown
      // there leaves bind as is and skips every lookup from tv_progress on.
      id = R.id.toolbar_top;
      View toolbarTop = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTop == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarTop = ToolbarBinding.bind(toolbarTop);

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_send_file_progress;
      TextView tvSendFileProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvSendFileProgress == null) {
        break missingId;
      }

      id = R.id.txt_current_version;
      TextView txtCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentVersion == null) {
        break missingId;
      }

      id = R.id.txt_description;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_file_name;
      TextView txtFileName = ViewBindings.findChildViewById(rootView, id);
      if (txtFileName == null) {
        break missingId;
      }

      id = R.id.txt_file_size;
      TextView txtFileSize = ViewBindings.findChildViewById(rootView, id);
      if (txtFileSize == null) {
        break missingId;
      }

      // Rearranging these blocks only changes which missing id is reported first; when every view
      // is present, the result is the same.
      id = R.id.txt_new_version;
      TextView txtNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtNewVersion == null) {
        break missingId;
      }

      id = R.id.txt_release_date;
      TextView txtReleaseDate = ViewBindings.findChildViewById(rootView, id);
      if (txtReleaseDate == null) {
        break missingId;
      }

      id = R.id.txt_selected_file_size;
      TextView txtSelectedFileSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedFileSize == null) {
        break missingId;
      }

      // The lookup takes its type from this assignment, so a view under this id that is not a
      // NonSwipeAbleViewPager causes a ClassCastException here rather than the missing-id
      // exception.
      id = R.id.viewPager;
      NonSwipeAbleViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Last lookup; reaching the return means all 30 views were found and the toolbar was
      // wrapped.
      id = R.id.viewpager_dots;
      LinearLayout viewpagerDots = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerDots == null) {
        break missingId;
      }

      // The cast needs the root itself to be a ConstraintLayout. Any other root type throws
      // ClassCastException after every child lookup has already succeeded.
      return new ActivityUpdateDeviceBinding((ConstraintLayout) rootView, bottomAppBar,
          bottomNavigation, btnCancel, btnCancelSendFile, btnDownload, btnNext, btnPrev,
          clDownload, clDownloadProgress, clSendFileProgress, downloadProgress, fabStartUpdate,
          llCurrentVersion, llNewVersion, llSelectedFile, progressBar, sendFileProgress,
          slidesContainer, splashButtonHolder, binding_toolbarTop, tvProgress, tvSendFileProgress,
          txtCurrentVersion, txtDescription, txtFileName, txtFileSize, txtNewVersion, txtReleaseDate,
          txtSelectedFileSize, viewPager, viewpagerDots);
    }
    // getResourceName gives "package:type/entry", so a missing viewpager_dots reads "Missing
    // required view with ID: net.ralnetra.raysurvey:id/viewpager_dots".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds fragment_share_bottom_sheet_dialog, a ConstraintLayout root with 24 required children: two
 * MaterialButtons, two AppCompatImageViews, eleven MaterialTextViews, eight LinearLayoutCompats
 * and one plain View. Both inflate overloads build the tree and delegate to bind. bind looks the
 * children up one by one in alphabetical ID order and constructs the binding only after the last
 * lookup succeeds. The constructor just stores each reference, so every public field of a returned
 * binding is non-null and nothing is looked up again later.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class FragmentShareBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat actionLayout;

  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialTextView exportTitle;

  @NonNull
  public final MaterialTextView fileName;

  @NonNull
  public final MaterialTextView filePath;

  @NonNull
  public final AppCompatImageView ivFile;

  @NonNull
  public final AppCompatImageView ivModify;

  /**
   * key1 to key3, value1 to value3 and layoutResult1 to layoutResult3 are each looked up on their
   * own, and bind checks only presence, not nesting, so all nine IDs must exist somewhere under
   * the root.
   */
  @NonNull
  public final MaterialTextView key1;

  @NonNull
  public final MaterialTextView key2;

  @NonNull
  public final MaterialTextView key3;

  @NonNull
  public final LinearLayoutCompat layoutExport;

  @NonNull
  public final LinearLayoutCompat layoutExportTitle;

  @NonNull
  public final LinearLayoutCompat layoutModify;

  @NonNull
  public final LinearLayoutCompat layoutModifyTitle;

  @NonNull
  public final LinearLayoutCompat layoutResult1;

  @NonNull
  public final LinearLayoutCompat layoutResult2;

  @NonNull
  public final LinearLayoutCompat layoutResult3;

  @NonNull
  public final MaterialTextView modifyPath;

  @NonNull
  public final MaterialTextView modifyResultTitle;

  @NonNull
  public final MaterialTextView value1;

  @NonNull
  public final MaterialTextView value2;

  @NonNull
  public final MaterialTextView value3;

  /**
   * Declared as plain View, so the lookup accepts any widget class carrying this ID.
   */
  @NonNull
  public final View view;

  /**
   * Parameter order matches the argument list at the end of bind; many neighbours share a type, so
   * swapping two MaterialTextView or LinearLayoutCompat arguments would still compile and bind the
   * wrong widgets.
   */
  private FragmentShareBottomSheetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat actionLayout, @NonNull MaterialButton btnOk,
      @NonNull MaterialButton btnShare, @NonNull MaterialTextView exportTitle,
      @NonNull MaterialTextView fileName, @NonNull MaterialTextView filePath,
      @NonNull AppCompatImageView ivFile, @NonNull AppCompatImageView ivModify,
      @NonNull MaterialTextView key1, @NonNull MaterialTextView key2,
      @NonNull MaterialTextView key3, @NonNull LinearLayoutCompat layoutExport,
      @NonNull LinearLayoutCompat layoutExportTitle, @NonNull LinearLayoutCompat layoutModify,
      @NonNull LinearLayoutCompat layoutModifyTitle, @NonNull LinearLayoutCompat layoutResult1,
      @NonNull LinearLayoutCompat layoutResult2, @NonNull LinearLayoutCompat layoutResult3,
      @NonNull MaterialTextView modifyPath, @NonNull MaterialTextView modifyResultTitle,
      @NonNull MaterialTextView value1, @NonNull MaterialTextView value2,
      @NonNull MaterialTextView value3, @NonNull View view) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.btnOk = btnOk;
    this.btnShare = btnShare;
    this.exportTitle = exportTitle;
    this.fileName = fileName;
    this.filePath = filePath;
    this.ivFile = ivFile;
    this.ivModify = ivModify;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.layoutExport = layoutExport;
    this.layoutExportTitle = layoutExportTitle;
    this.layoutModify = layoutModify;
    this.layoutModifyTitle = layoutModifyTitle;
    this.layoutResult1 = layoutResult1;
    this.layoutResult2 = layoutResult2;
    this.layoutResult3 = layoutResult3;
    this.modifyPath = modifyPath;
    this.modifyResultTitle = modifyResultTitle;
    this.value1 = value1;
    this.value2 = value2;
    this.value3 = value3;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows ViewBinding's View return type to ConstraintLayout, so callers get the concrete root
    // without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentShareBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while the inflater still returns the layout root;
    // attaching is done by hand afterwards, so attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_share_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBottomSheetDialogBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      // If both key2 and value1 are missing, the break happens at key2 and only that ID is
      // reported; value1 is never checked.
      id = R.id.action_layout;
      LinearLayoutCompat actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      // findChildViewById is generic, so this assignment casts to MaterialButton; a view with this
      // ID but a different class throws ClassCastException here rather than the missing-view
      // error.
      MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btn_share;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.export_title;
      MaterialTextView exportTitle = ViewBindings.findChildViewById(rootView, id);
      if (exportTitle == null) {
        break missingId;
      }

      id = R.id.file_name;
      MaterialTextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_path;
      MaterialTextView filePath = ViewBindings.findChildViewById(rootView, id);
      if (filePath == null) {
        break missingId;
      }

      id = R.id.iv_file;
      AppCompatImageView ivFile = ViewBindings.findChildViewById(rootView, id);
      if (ivFile == null) {
        break missingId;
      }

      id = R.id.iv_modify;
      AppCompatImageView ivModify = ViewBindings.findChildViewById(rootView, id);
      if (ivModify == null) {
        break missingId;
      }

      id = R.id.key1;
      MaterialTextView key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key2;
      MaterialTextView key2 = ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key3;
      MaterialTextView key3 = ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.layout_export;
      LinearLayoutCompat layoutExport = ViewBindings.findChildViewById(rootView, id);
      if (layoutExport == null) {
        break missingId;
      }

      id = R.id.layout_export_title;
      LinearLayoutCompat layoutExportTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutExportTitle == null) {
        break missingId;
      }

      id = R.id.layout_modify;
      LinearLayoutCompat layoutModify = ViewBindings.findChildViewById(rootView, id);
      if (layoutModify == null) {
        break missingId;
      }

      id = R.id.layout_modify_title;
      LinearLayoutCompat layoutModifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutModifyTitle == null) {
        break missingId;
      }

      id = R.id.layout_result1;
      LinearLayoutCompat layoutResult1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult1 == null) {
        break missingId;
      }

      id = R.id.layout_result2;
      LinearLayoutCompat layoutResult2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult2 == null) {
        break missingId;
      }

      id = R.id.layout_result3;
      LinearLayoutCompat layoutResult3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult3 == null) {
        break missingId;
      }

      id = R.id.modify_path;
      MaterialTextView modifyPath = ViewBindings.findChildViewById(rootView, id);
      if (modifyPath == null) {
        break missingId;
      }

      id = R.id.modify_result_title;
      MaterialTextView modifyResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (modifyResultTitle == null) {
        break missingId;
      }

      id = R.id.value1;
      MaterialTextView value1 = ViewBindings.findChildViewById(rootView, id);
      if (value1 == null) {
        break missingId;
      }

      id = R.id.value2;
      MaterialTextView value2 = ViewBindings.findChildViewById(rootView, id);
      if (value2 == null) {
        break missingId;
      }

      id = R.id.value3;
      MaterialTextView value3 = ViewBindings.findChildViewById(rootView, id);
      if (value3 == null) {
        break missingId;
      }

      id = R.id.view;
      // Resource IDs are app-wide per name, so R.id.view is the same constant used by
      // fragment_projects_dialog, but the search runs only under this rootView.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root cast runs only after all 24 lookups pass, so a non-ConstraintLayout root surfaces
      // as ClassCastException here, not as a missing ID.
      return new FragmentShareBottomSheetDialogBinding((ConstraintLayout) rootView, actionLayout,
          btnOk, btnShare, exportTitle, fileName, filePath, ivFile, ivModify, key1, key2, key3,
          layoutExport, layoutExportTitle, layoutModify, layoutModifyTitle, layoutResult1,
          layoutResult2, layoutResult3, modifyPath, modifyResultTitle, value1, value2, value3, view);
    }
    // getResourceName returns package:type/entry, so a missing btn_share produces a message ending
    // in id/btn_share.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

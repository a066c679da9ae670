/*
 * Binds the caster_selection_dialog layout: a ConstraintLayout root holding 27 child views, each
 * kept in a public final field. These are five card views, a title, five IP texts, five port
 * texts, five further texts and six plain views. inflate creates the tree and passes it to bind.
 * bind resolves each id in a fixed order and throws at the first one it cannot find. Otherwise it
 * passes all the views to the private constructor, so a binding exists only when every view was
 * found.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * The card, IP text and port text fields share a suffix per group (Mashhad, Sahab, Samt, Shamim,
 * ShamimPlus). Only these names tie a group's fields together; nothing in the class links them.
 * Code that handles one group must pick the three fields with the matching suffix itself.
 */
public final class CasterSelectionDialogBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as ConstraintLayout, so callers can use
   * constraint methods without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardViewMashhad;

  @NonNull
  public final MaterialCardView cardViewSahab;

  @NonNull
  public final MaterialCardView cardViewSamt;

  @NonNull
  public final MaterialCardView cardViewShamim;

  @NonNull
  public final MaterialCardView cardViewShamimPlus;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final MaterialTextView txtIpMashhad;

  @NonNull
  public final MaterialTextView txtIpSahab;

  @NonNull
  public final MaterialTextView txtIpSamt;

  @NonNull
  public final MaterialTextView txtIpShamim;

  @NonNull
  public final MaterialTextView txtIpShamimPlus;

  @NonNull
  public final MaterialTextView txtMashhad;

  @NonNull
  public final MaterialTextView txtPortMashhad;

  @NonNull
  public final MaterialTextView txtPortSahab;

  @NonNull
  public final MaterialTextView txtPortSamt;

  @NonNull
  public final MaterialTextView txtPortShamim;

  @NonNull
  public final MaterialTextView txtPortShamimPlus;

  @NonNull
  public final MaterialTextView txtSahab;

  @NonNull
  public final MaterialTextView txtSamt;

  @NonNull
  public final MaterialTextView txtShamim;

  @NonNull
  public final MaterialTextView txtShamimPlus;

  /**
   * This field and the five divider fields are typed as plain View. bind accepts any widget class
   * at those ids, and callers get only View methods on them.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDivider1Plus;

  @NonNull
  public final View viewDivider2;

  @NonNull
  public final View viewDivider3;

  @NonNull
  public final View viewDivider4;

  /**
   * Private, so every instance comes from bind, which passes only views it actually found. The
   * argument order must match the call in bind exactly. Most parameters share the type
   * MaterialTextView, so swapping two would still compile but would wire the wrong view to a
   * field.
   */
  private CasterSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardViewMashhad, @NonNull MaterialCardView cardViewSahab,
      @NonNull MaterialCardView cardViewSamt, @NonNull MaterialCardView cardViewShamim,
      @NonNull MaterialCardView cardViewShamimPlus, @NonNull MaterialTextView title,
      @NonNull MaterialTextView txtIpMashhad, @NonNull MaterialTextView txtIpSahab,
      @NonNull MaterialTextView txtIpSamt, @NonNull MaterialTextView txtIpShamim,
      @NonNull MaterialTextView txtIpShamimPlus, @NonNull MaterialTextView txtMashhad,
      @NonNull MaterialTextView txtPortMashhad, @NonNull MaterialTextView txtPortSahab,
      @NonNull MaterialTextView txtPortSamt, @NonNull MaterialTextView txtPortShamim,
      @NonNull MaterialTextView txtPortShamimPlus, @NonNull MaterialTextView txtSahab,
      @NonNull MaterialTextView txtSamt, @NonNull MaterialTextView txtShamim,
      @NonNull MaterialTextView txtShamimPlus, @NonNull View view, @NonNull View viewDivider1,
      @NonNull View viewDivider1Plus, @NonNull View viewDivider2, @NonNull View viewDivider3,
      @NonNull View viewDivider4) {
    this.rootView = rootView;
    this.cardViewMashhad = cardViewMashhad;
    this.cardViewSahab = cardViewSahab;
    this.cardViewSamt = cardViewSamt;
    this.cardViewShamim = cardViewShamim;
    this.cardViewShamimPlus = cardViewShamimPlus;
    this.title = title;
    this.txtIpMashhad = txtIpMashhad;
    this.txtIpSahab = txtIpSahab;
    this.txtIpSamt = txtIpSamt;
    this.txtIpShamim = txtIpShamim;
    this.txtIpShamimPlus = txtIpShamimPlus;
    this.txtMashhad = txtMashhad;
    this.txtPortMashhad = txtPortMashhad;
    this.txtPortSahab = txtPortSahab;
    this.txtPortSamt = txtPortSamt;
    this.txtPortShamim = txtPortShamim;
    this.txtPortShamimPlus = txtPortShamimPlus;
    this.txtSahab = txtSahab;
    this.txtSamt = txtSamt;
    this.txtShamim = txtShamim;
    this.txtShamimPlus = txtShamimPlus;
    this.view = view;
    this.viewDivider1 = viewDivider1;
    this.viewDivider1Plus = viewDivider1Plus;
    this.viewDivider2 = viewDivider2;
    this.viewDivider3 = viewDivider3;
    this.viewDivider4 = viewDivider4;
  }

  /**
   * Returns the same object bind received, after its cast. For a binding made by inflate this is
   * the freshly inflated tree, attached to a parent only when attachToParent was true.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CasterSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no parent layout params reach the root. The caller must add getRoot to a
    // container itself before it can be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CasterSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false because, when it is true, LayoutInflater returns the parent
    // instead of the inflated layout, and bind needs the layout root. Attaching is therefore done
    // by the addView call below.
    View root = inflater.inflate(R.layout.caster_selection_dialog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CasterSelectionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups run in field order, so only the earliest absent id is reported. For example, if
    // both txt_ip_samt and view_divider2 are absent, id holds txt_ip_samt when the block is left,
    // and only that name appears in the message.
    missingId: {
      id = R.id.cardView_mashhad;
      // findChildViewById is generic; the cast to MaterialCardView happens at this assignment. A
      // view with this id but a different class throws ClassCastException here instead of reaching
      // the missing-view path.
      MaterialCardView cardViewMashhad = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMashhad == null) {
        break missingId;
      }

      id = R.id.cardView_sahab;
      MaterialCardView cardViewSahab = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSahab == null) {
        break missingId;
      }

      id = R.id.cardView_samt;
      MaterialCardView cardViewSamt = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSamt == null) {
        break missingId;
      }

      id = R.id.cardView_shamim;
      MaterialCardView cardViewShamim = ViewBindings.findChildViewById(rootView, id);
      if (cardViewShamim == null) {
        break missingId;
      }

      id = R.id.cardView_shamim_plus;
      MaterialCardView cardViewShamimPlus = ViewBindings.findChildViewById(rootView, id);
      if (cardViewShamimPlus == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txt_ip_mashhad;
      MaterialTextView txtIpMashhad = ViewBindings.findChildViewById(rootView, id);
      if (txtIpMashhad == null) {
        break missingId;
      }

      id = R.id.txt_ip_sahab;
      MaterialTextView txtIpSahab = ViewBindings.findChildViewById(rootView, id);
      if (txtIpSahab == null) {
        break missingId;
      }

      id = R.id.txt_ip_samt;
      MaterialTextView txtIpSamt = ViewBindings.findChildViewById(rootView, id);
      if (txtIpSamt == null) {
        break missingId;
      }

      id = R.id.txt_ip_shamim;
      MaterialTextView txtIpShamim = ViewBindings.findChildViewById(rootView, id);
      if (txtIpShamim == null) {
        break missingId;
      }

      id = R.id.txt_ip_shamim_plus;
      MaterialTextView txtIpShamimPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtIpShamimPlus == null) {
        break missingId;
      }

      id = R.id.txt_mashhad;
      MaterialTextView txtMashhad = ViewBindings.findChildViewById(rootView, id);
      if (txtMashhad == null) {
        break missingId;
      }

      id = R.id.txt_port_mashhad;
      MaterialTextView txtPortMashhad = ViewBindings.findChildViewById(rootView, id);
      if (txtPortMashhad == null) {
        break missingId;
      }

      id = R.id.txt_port_sahab;
      MaterialTextView txtPortSahab = ViewBindings.findChildViewById(rootView, id);
      if (txtPortSahab == null) {
        break missingId;
      }

      id = R.id.txt_port_samt;
      MaterialTextView txtPortSamt = ViewBindings.findChildViewById(rootView, id);
      if (txtPortSamt == null) {
        break missingId;
      }

      id = R.id.txt_port_shamim;
      MaterialTextView txtPortShamim = ViewBindings.findChildViewById(rootView, id);
      if (txtPortShamim == null) {
        break missingId;
      }

      id = R.id.txt_port_shamim_plus;
      MaterialTextView txtPortShamimPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtPortShamimPlus == null) {
        break missingId;
      }

      id = R.id.txt_sahab;
      MaterialTextView txtSahab = ViewBindings.findChildViewById(rootView, id);
      if (txtSahab == null) {
        break missingId;
      }

      id = R.id.txt_samt;
      MaterialTextView txtSamt = ViewBindings.findChildViewById(rootView, id);
      if (txtSamt == null) {
        break missingId;
      }

      id = R.id.txt_shamim;
      MaterialTextView txtShamim = ViewBindings.findChildViewById(rootView, id);
      if (txtShamim == null) {
        break missingId;
      }

      id = R.id.txt_shamim_plus;
      MaterialTextView txtShamimPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtShamimPlus == null) {
        break missingId;
      }

      id = R.id.view;
      // Because the target type is plain View no cast can fail, so for this and the divider
      // lookups only absence stops bind.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view_divider1;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      id = R.id.view_divider1_plus;
      View viewDivider1Plus = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1Plus == null) {
        break missingId;
      }

      id = R.id.view_divider2;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      id = R.id.view_divider3;
      View viewDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider3 == null) {
        break missingId;
      }

      id = R.id.view_divider4;
      View viewDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider4 == null) {
        break missingId;
      }

      // This cast runs only after all 27 lookups succeed, so a root that is not a ConstraintLayout
      // is detected last. It then throws ClassCastException even though every child was present.
      return new CasterSelectionDialogBinding((ConstraintLayout) rootView, cardViewMashhad,
          cardViewSahab, cardViewSamt, cardViewShamim, cardViewShamimPlus, title, txtIpMashhad,
          txtIpSahab, txtIpSamt, txtIpShamim, txtIpShamimPlus, txtMashhad, txtPortMashhad,
          txtPortSahab, txtPortSamt, txtPortShamim, txtPortShamimPlus, txtSahab, txtSamt, txtShamim,
          txtShamimPlus, view, viewDivider1, viewDivider1Plus, viewDivider2, viewDivider3,
          viewDivider4);
    }
    // getResourceName gives the package:type/entry form, e.g. "net.ralnetra.raysurvey:id/txt_samt",
    // so the message names the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown although nothing null was dereferenced. Callers that guard
    // against a layout mismatch must catch this type, and no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

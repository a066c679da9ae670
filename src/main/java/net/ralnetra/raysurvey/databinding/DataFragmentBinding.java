/*
 * Binds the data_fragment layout: 22 child views under a ConstraintLayout root, each kept in a
 * public final field. These are two floating action buttons, sixteen numbered slot text views and
 * four text input layouts. inflate builds the tree and passes it to bind. bind looks up every id,
 * throws at the first missing one, and otherwise creates the binding through the private
 * constructor. There is no array or index over the slots; each slot is reached only through its
 * own named field.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * Slot fields run in string order: slot1, slot10 through slot16, then slot2 through slot9. Code
 * that walks the slots by number must map each number to its field itself, since nothing here
 * indexes them.
 */
public final class DataFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts it to ConstraintLayout only after every child lookup has
   * succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAntenna;

  @NonNull
  public final FloatingActionButton fabSetting;

  @NonNull
  public final MaterialTextView textViewSlot1;

  @NonNull
  public final MaterialTextView textViewSlot10;

  @NonNull
  public final MaterialTextView textViewSlot11;

  @NonNull
  public final MaterialTextView textViewSlot12;

  @NonNull
  public final MaterialTextView textViewSlot13;

  @NonNull
  public final MaterialTextView textViewSlot14;

  @NonNull
  public final MaterialTextView textViewSlot15;

  @NonNull
  public final MaterialTextView textViewSlot16;

  @NonNull
  public final MaterialTextView textViewSlot2;

  @NonNull
  public final MaterialTextView textViewSlot3;

  @NonNull
  public final MaterialTextView textViewSlot4;

  @NonNull
  public final MaterialTextView textViewSlot5;

  @NonNull
  public final MaterialTextView textViewSlot6;

  @NonNull
  public final MaterialTextView textViewSlot7;

  @NonNull
  public final MaterialTextView textViewSlot8;

  @NonNull
  public final MaterialTextView textViewSlot9;

  /**
   * This and the other three txt fields are TextInputLayout containers, not editors. The typed
   * text lives in the EditText the layout wraps, reached through getEditText. Hints and errors,
   * however, are set on the layout itself.
   */
  @NonNull
  public final TextInputLayout txtCode;

  @NonNull
  public final TextInputLayout txtDescription;

  @NonNull
  public final TextInputLayout txtHeight;

  @NonNull
  public final TextInputLayout txtPointName;

  /**
   * Private, so instances come only from bind. The sixteen slot parameters share one type and
   * follow the same 1, 10–16, 2–9 order as the fields. Passing them in numeric order would still
   * compile but would put each slot view in the wrong field.
   */
  private DataFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAntenna, @NonNull FloatingActionButton fabSetting,
      @NonNull MaterialTextView textViewSlot1, @NonNull MaterialTextView textViewSlot10,
      @NonNull MaterialTextView textViewSlot11, @NonNull MaterialTextView textViewSlot12,
      @NonNull MaterialTextView textViewSlot13, @NonNull MaterialTextView textViewSlot14,
      @NonNull MaterialTextView textViewSlot15, @NonNull MaterialTextView textViewSlot16,
      @NonNull MaterialTextView textViewSlot2, @NonNull MaterialTextView textViewSlot3,
      @NonNull MaterialTextView textViewSlot4, @NonNull MaterialTextView textViewSlot5,
      @NonNull MaterialTextView textViewSlot6, @NonNull MaterialTextView textViewSlot7,
      @NonNull MaterialTextView textViewSlot8, @NonNull MaterialTextView textViewSlot9,
      @NonNull TextInputLayout txtCode, @NonNull TextInputLayout txtDescription,
      @NonNull TextInputLayout txtHeight, @NonNull TextInputLayout txtPointName) {
    this.rootView = rootView;
    this.fabAntenna = fabAntenna;
    this.fabSetting = fabSetting;
    this.textViewSlot1 = textViewSlot1;
    this.textViewSlot10 = textViewSlot10;
    this.textViewSlot11 = textViewSlot11;
    this.textViewSlot12 = textViewSlot12;
    this.textViewSlot13 = textViewSlot13;
    this.textViewSlot14 = textViewSlot14;
    this.textViewSlot15 = textViewSlot15;
    this.textViewSlot16 = textViewSlot16;
    this.textViewSlot2 = textViewSlot2;
    this.textViewSlot3 = textViewSlot3;
    this.textViewSlot4 = textViewSlot4;
    this.textViewSlot5 = textViewSlot5;
    this.textViewSlot6 = textViewSlot6;
    this.textViewSlot7 = textViewSlot7;
    this.textViewSlot8 = textViewSlot8;
    this.textViewSlot9 = textViewSlot9;
    this.txtCode = txtCode;
    this.txtDescription = txtDescription;
    this.txtHeight = txtHeight;
    this.txtPointName = txtPointName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view bind was given. After inflate with attachToParent false, the view has
    // no parent until the caller adds it somewhere.
    return rootView;
  }

  @NonNull
  public static DataFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The root gets no layout params from a parent. A caller that inflates this way must attach
    // getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DataFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself rather than the
    // parent, which bind requires. parent is still passed so layout params match the container.
    View root = inflater.inflate(R.layout.data_fragment, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups follow field order, so text_view_slot10 is checked before text_view_slot2. If
    // both are absent, id ends as text_view_slot10, and that is the only name the error reports.
    missingId: {
      id = R.id.fab_antenna;
      // The generic lookup is cast to FloatingActionButton at this assignment. A view with this id
      // but another class throws ClassCastException here, before any later id is checked.
      FloatingActionButton fabAntenna = ViewBindings.findChildViewById(rootView, id);
      if (fabAntenna == null) {
        break missingId;
      }

      id = R.id.fab_setting;
      FloatingActionButton fabSetting = ViewBindings.findChildViewById(rootView, id);
      if (fabSetting == null) {
        break missingId;
      }

      id = R.id.text_view_slot1;
      MaterialTextView textViewSlot1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot1 == null) {
        break missingId;
      }

      id = R.id.text_view_slot10;
      MaterialTextView textViewSlot10 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot10 == null) {
        break missingId;
      }

      id = R.id.text_view_slot11;
      MaterialTextView textViewSlot11 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot11 == null) {
        break missingId;
      }

      id = R.id.text_view_slot12;
      MaterialTextView textViewSlot12 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot12 == null) {
        break missingId;
      }

      id = R.id.text_view_slot13;
      MaterialTextView textViewSlot13 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot13 == null) {
        break missingId;
      }

      id = R.id.text_view_slot14;
      MaterialTextView textViewSlot14 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot14 == null) {
        break missingId;
      }

      id = R.id.text_view_slot15;
      MaterialTextView textViewSlot15 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot15 == null) {
        break missingId;
      }

      id = R.id.text_view_slot16;
      MaterialTextView textViewSlot16 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot16 == null) {
        break missingId;
      }

      id = R.id.text_view_slot2;
      MaterialTextView textViewSlot2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot2 == null) {
        break missingId;
      }

      id = R.id.text_view_slot3;
      MaterialTextView textViewSlot3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot3 == null) {
        break missingId;
      }

      id = R.id.text_view_slot4;
      MaterialTextView textViewSlot4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot4 == null) {
        break missingId;
      }

      id = R.id.text_view_slot5;
      MaterialTextView textViewSlot5 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot5 == null) {
        break missingId;
      }

      id = R.id.text_view_slot6;
      MaterialTextView textViewSlot6 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot6 == null) {
        break missingId;
      }

      id = R.id.text_view_slot7;
      MaterialTextView textViewSlot7 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot7 == null) {
        break missingId;
      }

      id = R.id.text_view_slot8;
      MaterialTextView textViewSlot8 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot8 == null) {
        break missingId;
      }

      id = R.id.text_view_slot9;
      MaterialTextView textViewSlot9 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot9 == null) {
        break missingId;
      }

      id = R.id.txt_code;
      // A bare EditText carrying the txt_code id would fail this cast. The id must be on the
      // wrapping TextInputLayout.
      TextInputLayout txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txt_description;
      TextInputLayout txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txt_height;
      TextInputLayout txtHeight = ViewBindings.findChildViewById(rootView, id);
      if (txtHeight == null) {
        break missingId;
      }

      id = R.id.txt_point_name;
      TextInputLayout txtPointName = ViewBindings.findChildViewById(rootView, id);
      if (txtPointName == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeed. A root of another class still throws
      // ClassCastException at this cast, after every child was found.
      return new DataFragmentBinding((ConstraintLayout) rootView, fabAntenna, fabSetting,
          textViewSlot1, textViewSlot10, textViewSlot11, textViewSlot12, textViewSlot13,
          textViewSlot14, textViewSlot15, textViewSlot16, textViewSlot2, textViewSlot3,
          textViewSlot4, textViewSlot5, textViewSlot6, textViewSlot7, textViewSlot8, textViewSlot9,
          txtCode, txtDescription, txtHeight, txtPointName);
    }
    // The message carries the full resource name, e.g. "net.ralnetra.raysurvey:id/txt_height", not
    // the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException carrying the resource name; bind never returns a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the status_bar layout, whose root is a LinearLayout, and holds direct references to the
 * sixteen MaterialTextView slots inside it so callers need no lookups of their own. Both inflate
 * overloads build the view hierarchy and hand it to bind, which is also the entry point when the
 * hierarchy already exists. bind looks up every slot and only then builds the object through the
 * private constructor. Construction therefore either yields a binding whose root and all sixteen
 * slot references are non-null, or it throws, and the fields never change afterwards.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

/**
 * Instances come only from bind, since the constructor is private; callers read the public final
 * slot fields directly but cannot reassign them.
 */
public final class StatusBarBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires; the cast
   * in bind fixes its type as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The slot fields, the constructor parameters and the call in bind all follow the lexical order
   * of the names (1, 10, 11 … 16, 2 … 9). Every argument has the same type, so a swapped pair
   * between the constructor and the call in bind would still compile and would bind the wrong
   * view.
   */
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

  private StatusBarBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView textViewSlot1,
      @NonNull MaterialTextView textViewSlot10, @NonNull MaterialTextView textViewSlot11,
      @NonNull MaterialTextView textViewSlot12, @NonNull MaterialTextView textViewSlot13,
      @NonNull MaterialTextView textViewSlot14, @NonNull MaterialTextView textViewSlot15,
      @NonNull MaterialTextView textViewSlot16, @NonNull MaterialTextView textViewSlot2,
      @NonNull MaterialTextView textViewSlot3, @NonNull MaterialTextView textViewSlot4,
      @NonNull MaterialTextView textViewSlot5, @NonNull MaterialTextView textViewSlot6,
      @NonNull MaterialTextView textViewSlot7, @NonNull MaterialTextView textViewSlot8,
      @NonNull MaterialTextView textViewSlot9) {
    // Only stores references and performs no null checks of its own, because bind has already
    // rejected any lookup that returned null.
    this.rootView = rootView;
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
  }

  /**
   * Returns the same LinearLayout that was passed to bind, typed more narrowly than View so
   * callers can use it without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the layout_ attributes of the root get no
    // container to apply to, and the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatusBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent, while the attach decision is left to the next step.
    View root = inflater.inflate(R.layout.status_bar, parent, false);
    // When attachToParent is true, parent must be non-null, because addView on a null parent
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a slot is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static StatusBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block has a single failure exit. Any lookup that returns null breaks out with id
    // still holding the id it searched for, and only a run in which all sixteen lookups succeed
    // reaches the return inside the block.
    missingId: {
      id = R.id.text_view_slot1;
      // findChildViewById searches rootView's descendants rather than the whole window, so a view
      // with the same id elsewhere cannot be picked up here.
      MaterialTextView textViewSlot1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlot1 == null) {
        break missingId;
      }

      // Lookups run in this name order, so when several slots are missing, the first one in this
      // sequence is reported. For example, with slot10 and slot3 both absent, the message names
      // the text_view_slot10 id.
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

      // The cast to LinearLayout happens only after all slots are found, so a root of another type
      // throws ClassCastException here rather than the missing-view error.
      return new StatusBarBinding((LinearLayout) rootView, textViewSlot1, textViewSlot10,
          textViewSlot11, textViewSlot12, textViewSlot13, textViewSlot14, textViewSlot15,
          textViewSlot16, textViewSlot2, textViewSlot3, textViewSlot4, textViewSlot5, textViewSlot6,
          textViewSlot7, textViewSlot8, textViewSlot9);
    }
    // getResourceName turns the numeric id back into its package:type/entry name, so the message
    // names the id instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

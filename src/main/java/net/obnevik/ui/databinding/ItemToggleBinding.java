/*
 * Wraps the item_toggle layout: a ConstraintLayout root with a title text view, a
 * MaterialButtonToggleGroup and four MaterialButtons, all exposed as final fields. Both inflate
 * overloads inflate the layout detached, add it to the parent when asked, and then call bind. bind
 * looks up the six children by id in the order the fields are declared. It returns a binding of
 * those references, or throws naming the first id it could not find.
 */
package net.obnevik.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.R;

public final class ItemToggleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four button fields are declared in alphabetical order (btnFour, btnOne, btnThree, btnTwo),
   * not numeric order, and the constructor and bind follow that same order.
   */
  @NonNull
  public final MaterialButton btnFour;

  @NonNull
  public final MaterialButton btnOne;

  @NonNull
  public final MaterialButton btnThree;

  @NonNull
  public final MaterialButton btnTwo;

  @NonNull
  public final MaterialButtonToggleGroup mbtGroup;

  @NonNull
  public final MaterialTextView tvTitle;

  /**
   * The parameters are ordered alphabetically by field name, so btnFour comes before btnOne. bind
   * passes the buttons in exactly this order, so reordering one side without the other would
   * silently swap buttons of the same type.
   */
  private ItemToggleBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnFour,
      @NonNull MaterialButton btnOne, @NonNull MaterialButton btnThree,
      @NonNull MaterialButton btnTwo, @NonNull MaterialButtonToggleGroup mbtGroup,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.btnFour = btnFour;
    this.btnOne = btnOne;
    this.btnThree = btnThree;
    this.btnTwo = btnTwo;
    this.mbtGroup = mbtGroup;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; attaching happens below. That addView
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemToggleBinding bind(@NonNull View rootView) {
    // On a missing child, breaks out with its id left in "id".
    int id;
    // Six lookups in the order shown. If btn_four is present but btn_one and mbt_group are
    // missing, the message names btn_one, since the block exits at the first miss.
    missingId: {
      id = R.id.btn_four;
      MaterialButton btnFour = ViewBindings.findChildViewById(rootView, id);
      if (btnFour == null) {
        break missingId;
      }

      id = R.id.btn_one;
      MaterialButton btnOne = ViewBindings.findChildViewById(rootView, id);
      if (btnOne == null) {
        break missingId;
      }

      id = R.id.btn_three;
      MaterialButton btnThree = ViewBindings.findChildViewById(rootView, id);
      if (btnThree == null) {
        break missingId;
      }

      id = R.id.btn_two;
      MaterialButton btnTwo = ViewBindings.findChildViewById(rootView, id);
      if (btnTwo == null) {
        break missingId;
      }

      id = R.id.mbt_group;
      MaterialButtonToggleGroup mbtGroup = ViewBindings.findChildViewById(rootView, id);
      if (mbtGroup == null) {
        break missingId;
      }

      id = R.id.tv_title;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other type throws ClassCastException even
      // when all six children were found.
      return new ItemToggleBinding((ConstraintLayout) rootView, btnFour, btnOne, btnThree, btnTwo,
          mbtGroup, tvTitle);
    }
    // id still holds the last id tried, which is the one that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Turns a text input layout into a chooser. An inner edit text that cannot be typed into or
 * focused shows the chosen item, and a tap on it or on the end icon opens the adapter's items. In
 * MODE_DIALOG, showChoices opens an AlertDialog single-choice list; in any other mode,
 * MODE_BOTTOMSHEET included, it opens a modal ListPopupWindow anchored to the layout. Both paths
 * end in setSelection, which keeps selection, the field text and the listener calls in step, while
 * setAdapter resets the choice to the first item or to -1.
 */
package net.obnevik.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A spinner drawn as a Material text field: a tap opens the choices as a drop-down list, or as a
 * dialog in MODE_DIALOG, and the chosen entry is shown as the field's text.
 */
public class MaterialSpinner extends TextInputLayout {

    public static final int MODE_DIALOG = 0;
    public static final int MODE_DROPDOWN = 1;
    public static final int MODE_BOTTOMSHEET = 2;

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);

        void onNothingSelected(MaterialSpinner parent);
    }

    private final TextInputEditText field;
    private ListAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Index into the adapter, or -1 when nothing is chosen; setSelection keeps it within
     * 0..getCount()-1.
     */
    private int selection = -1;
    private int spinnerMode = MODE_DROPDOWN;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.textInputStyle);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        field = new TextInputEditText(getContext());
        // With no focus, no cursor and no key listener, the field reacts only to clicks and its
        // text changes only through setAdapter and setSelection.
        field.setFocusable(false);
        field.setCursorVisible(false);
        field.setKeyListener(null);
        field.setOnClickListener(v -> showChoices());
        addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setEndIconMode(END_ICON_CUSTOM);
        setEndIconDrawable(android.R.drawable.arrow_down_float);
        setEndIconOnClickListener(v -> showChoices());
    }

    private void showChoices() {
        // Nothing opens while there is no adapter, the adapter is empty or the spinner is
        // disabled.
        if (adapter == null || !isEnabled() || adapter.isEmpty()) return;
        if (spinnerMode == MODE_DIALOG) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getHint())
                    .setSingleChoiceItems(adapter, selection, (d, which) -> {
                        d.dismiss();
                        setSelection(which);
                    })
                    .show();
        } else {
            ListPopupWindow popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setAdapter(adapter);
            popup.setModal(true);
            popup.setOnItemClickListener((p, v, position, id) -> {
                popup.dismiss();
                setSelection(position);
            });
            popup.show();
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Picks the first item without calling the listener, unlike setSelection; a null or empty
        // adapter gives -1 and clears the text.
        selection = adapter != null && !adapter.isEmpty() ? 0 : -1;
        field.setText(selection == 0 ? String.valueOf(adapter.getItem(0)) : null);
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        // A null adapter or an index out of range clears the choice and reports onNothingSelected;
        // for example, setSelection(3) on a 3-item adapter clears it.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            selection = -1;
            field.setText(null);
            if (onItemSelectedListener != null) onItemSelectedListener.onNothingSelected(this);
            return;
        }
        selection = position;
        field.setText(String.valueOf(adapter.getItem(position)));
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(this, field, position, adapter.getItemId(position));
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setSpinnerMode(int mode) {
        spinnerMode = mode;
    }
}

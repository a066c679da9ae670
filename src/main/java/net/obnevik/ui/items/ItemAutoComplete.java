/*
 * Models one row holding an auto-complete text field inside a RecyclerView list: it stores a
 * title, the current text, an optional suggestion list and field settings, and copies them onto a
 * CustomViewHolder each time onBind runs. Settings come from chained setters that return this, so
 * they only reach the screen on the next bind. The item registers itself as the field's text
 * listener, so edits are written back into text and restored by later binds. Suggestions pass
 * through ContainsAdapter, whose filter keeps entries containing the typed text in any case. A
 * main item also posts either a drop down or focus plus keyboard after binding.
 */
package net.obnevik.ui.items;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.obnevik.ui.BaseHolder;
import net.obnevik.ui.R;
import net.obnevik.ui.views.CustomAutoCompleteTextView;

public class ItemAutoComplete extends BaseHolder implements TextWatcher {
    /**
     * Used to build the suggestion adapter, to reach the main looper for delayed item clicks and
     * to get the input method service.
     */
    private final Context mContext;
    private final boolean isMainItem;
    private AdapterView.OnItemClickListener listener;
    private TextView.OnEditorActionListener actionListener;
    private String customActionLabel;
    /**
     * actionId only matters paired with customActionLabel; imeOptions and inputType are pushed
     * onto the field on every bind.
     */
    private int actionId, imeOptions, inputType;
    private String title;
    private String text;
    private Object[] dataList;
    /**
     * Stays null until the first setDataList call; onBind attaches it only when non-null.
     */
    private ArrayAdapter adapter;
    private boolean requestFocus;
    private boolean selectAllOnFocus;

    // The main item shows its drop down only on the first bind; later binds just focus it.
    private boolean alreadyFocusedOrShownDropdownOnce = false;

    private boolean enabled = true;
    /**
     * Returned by getId; stays 0 until setId is called.
     */
    private long _id = 0;


    public ItemAutoComplete(String title, String text, boolean isMainItem, Context context) {
        super(8);
        this.title = title;
        this.text = text;
        this.actionListener = null;
        this.customActionLabel = null;
        this.imeOptions = 0;
        // Default is a plain text field with the keyboard's own suggestions switched off, leaving
        // the drop down as the only suggestion source.
        this.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
        this.mContext = context;
        this.isMainItem = isMainItem;
    }

    /**
     * Builds a non-main item; the title-only form below starts with empty text.
     */
    public ItemAutoComplete(String title, String text, Context context) {
        this(title, text, false, context);
    }

    public ItemAutoComplete(String title, Context context) {
        this(title, "", context);
    }

    public ItemAutoComplete setOnActionListener(TextView.OnEditorActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public ItemAutoComplete setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // The caller's listener is wrapped rather than attached directly, so every click first
        // hides the keyboard using the clicked view's window token.
        this.listener = (parent, view, position, id) -> {
            View _view = view;
            InputMethodManager inputManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            // Hide the keyboard first, then run the listener after a short delay.
            new Handler(mContext.getMainLooper()).postDelayed(
                    () -> itemClickListener.onItemClick(parent, _view, position, id),
                    500
            );
        };
        return this;
    }

    public ItemAutoComplete setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
        return this;
    }

    /**
     * The label and id are stored together and applied in onBind only when the label is non-null.
     */
    public ItemAutoComplete setActionLabel(String actionLabel, int actionId) {
        this.customActionLabel = actionLabel;
        this.actionId = actionId;
        return this;
    }

    /**
     * Only records a flag; the field asks for focus during the next onBind.
     */
    public ItemAutoComplete requestFocus(boolean focus) {
        this.requestFocus = focus;
        return this;
    }

    public boolean isSelectAllOnFocus() {
        return selectAllOnFocus;
    }

    public ItemAutoComplete setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
        return this;
    }

    public int getInputType() {
        return inputType;
    }

    public ItemAutoComplete setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ItemAutoComplete setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public ItemAutoComplete setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder) {
        // The cast requires the holder to be a CustomViewHolder; any other holder type throws
        // ClassCastException.
        CustomViewHolder mHolder = (CustomViewHolder) holder;
        // Handing this item to the field as its text listener is what lets afterTextChanged copy
        // edits into text, which the next bind writes back.
        mHolder.et_edit.setTextChangedListener(this);
        mHolder.et_edit.setEnabled(enabled);
        mHolder.tv_title.setHint(title);
        mHolder.et_edit.setText(text);
        mHolder.et_edit.setThreshold(1); // Minimum number of characters that would trigger drop down to show
        mHolder.et_edit.setImeOptions(imeOptions);
        mHolder.et_edit.setInputType(inputType);
        mHolder.et_edit.setSelectAllOnFocus(selectAllOnFocus);
        if (requestFocus)
            mHolder.et_edit.requestFocus();
        mHolder.et_edit.setOnEditorActionListener(actionListener);
        // Only attached once setDataList has created the adapter.
        if (adapter != null) mHolder.et_edit.setAdapter(adapter);
        if (listener != null) mHolder.et_edit.setOnItemClickListener(listener);
        if (customActionLabel != null)
            mHolder.et_edit.setImeActionLabel(customActionLabel, actionId);
        // The main item either shows its data list or takes focus and brings up the keyboard.
        if (isMainItem) {
            // Starts true only when there is at least one entry; the check below can still turn it
            // off.
            boolean showDataList = adapter != null && !adapter.isEmpty();
            // Example: entries [" ", "abc"] trim the first to "", so showDataList ends false and
            // the field gets focus instead.
            if (adapter != null && !adapter.isEmpty()) {
                // Don't show the drop down when the first entry is blank.
                boolean firstEntryIsNotEmpty = !adapter.getItem(0).toString().trim().equals("");
                showDataList = firstEntryIsNotEmpty;
            }

            // Deferred until after the view has been bound.
            CustomAutoCompleteTextView autoTextEdit = mHolder.et_edit;
            // Copied into an effectively final local so the posted lambda can read it.
            boolean _showDataList = showDataList;
            // A Handler built with no looper uses the looper of the thread calling onBind, so the
            // block runs after the current bind finishes.
            new Handler().post(() -> {
                // Show the drop down only the first time there is data to show.
                if (!alreadyFocusedOrShownDropdownOnce && _showDataList) {
                    autoTextEdit.showDropDown();
                } else {
                    // Otherwise focus the field, select its text and show the keyboard.
                    autoTextEdit.requestFocus();
                    autoTextEdit.selectAll();
                    InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT asks for the keyboard as a non-explicit request.
                    mgr.showSoftInput(autoTextEdit, InputMethodManager.SHOW_IMPLICIT);
                }
                // Set in both branches, so an item whose first bind had no data never auto-shows
                // its drop down later, even after a list is added.
                alreadyFocusedOrShownDropdownOnce = true;
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps text equal to what the user typed, so getText and later binds see the edited
        // value.
        this.text = s.toString();
    }

    public Object[] getDataList() {
        return this.dataList;
    }

    public ItemAutoComplete setDataList(Object[] dataList) {
        // The array is kept as given for getDataList; the adapter works on its own copies.
        this.dataList = dataList;
        // Adapter has already been made before - so just modify it
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(dataList);
            ((ContainsAdapter) adapter).tempItems = new ArrayList<>(Arrays.asList(dataList));
            adapter.notifyDataSetChanged();
        }
        // Adapter is not made before
        else {
            adapter = new ContainsAdapter(mContext,
                    android.R.layout.simple_list_item_1,
                    dataList);
        }
        return this;
    }

    public ItemAutoComplete setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public void setId(long _id) {
        this._id = _id;
    }

    /**
     * Looks up the title layout and the edit field once per row view; the title is shown as the
     * TextInputLayout hint.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextInputLayout tv_title;
        private final CustomAutoCompleteTextView et_edit;

        public CustomViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.item_title);
            et_edit = view.findViewById(R.id.item_auto_edit);
        }
    }

    /**
     * Keeps the full entry list in tempItems for searching, while the ArrayAdapter's own list
     * holds what is displayed and is replaced by each filter result.
     */
    public class ContainsAdapter extends ArrayAdapter<Object> {
        List<Object> items, tempItems, suggestions;

        public ContainsAdapter(Context context, int resource, Object[] items) {
            // Wrapping the array in a new ArrayList gives ArrayAdapter a resizable list, since
            // clear and add fail on the fixed-size list Arrays.asList returns.
            this(context, resource, new ArrayList<>(Arrays.asList(items)));
        }

        public ContainsAdapter(Context context, int resource, List<Object> items) {
            super(context, resource, items);
            // Separate copies mean clearing the displayed list during filtering leaves tempItems
            // intact for the next search.
            this.items = new ArrayList<>(items);
            this.tempItems = new ArrayList<>(items);
            this.suggestions = new ArrayList<>();
        }

        @Override
        public Filter getFilter() {
            // The auto-complete field asks for this filter on each change once the threshold of
            // one character is met.
            return containsFilter;
        }

        Filter containsFilter = new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The chosen entry's toString becomes the text placed into the field.
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Example: typing "AB" lowercases to "ab" and matches "Tab" and "cabin" but not
                // "bat"; a null constraint gives an empty result with count 0.
                if (constraint != null) {
                    List<Object> suggestions = new ArrayList<>();
                    for (Object item : tempItems) {
                        // A fixed locale keeps lowercasing the same on every device, unaffected by
                        // locale-specific case rules.
                        if (item.toString().toLowerCase(Locale.ENGLISH)
                                .contains(constraint.toString().toLowerCase(Locale.ENGLISH))) {
                            suggestions.add(item);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<Object> filteredList = (ArrayList<Object>) results.values;
                // Matches replace the displayed entries one by one; with zero matches the
                // displayed entries are left unchanged.
                if (results.count > 0) {
                    clear();
                    for (Object item : filteredList) {
                        add(item);
                        notifyDataSetChanged();
                    }
                }
            }
        };
    }
}

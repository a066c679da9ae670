/*
 * Wraps the fragment_toolbox_dialog_item layout, whose root is itself a MaterialTextView, so that
 * one view can be reached both through getRoot() and through the text field.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class FragmentToolboxDialogItemBinding implements ViewBinding {
    @NonNull
    private final MaterialTextView rootView;

    @NonNull
    public final MaterialTextView text;

    private FragmentToolboxDialogItemBinding(@NonNull MaterialTextView rootView,
            @NonNull MaterialTextView text) {
        this.rootView = rootView;
        // rootView and text end up as the same object, because bind passes the single root view
        // for both parameters.
        this.text = text;
    }

    @Override
    @NonNull
    public MaterialTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentToolboxDialogItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentToolboxDialogItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root rather than the parent, while
        // parent still supplies layout parameters. Attaching is then done by hand, so parent must
        // be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_toolbox_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentToolboxDialogItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        MaterialTextView text = (MaterialTextView) rootView;

        return new FragmentToolboxDialogItemBinding((MaterialTextView) rootView, text);
    }
}

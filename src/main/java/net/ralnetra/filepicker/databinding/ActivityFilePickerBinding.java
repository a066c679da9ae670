/*
 * Gives typed access to the file picker activity layout: a ConstraintLayout root holding a frame
 * container, an app bar, a toolbar and a directory text view. Callers either inflate the layout
 * through this class or bind an existing view; both paths end in bind, which looks each required
 * child up by ID. If any is absent, bind throws instead of returning a partly filled object,
 * naming the first missing ID.
 */
package net.ralnetra.filepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.filepicker.R;

/**
 * All references are set once in the private constructor, which only bind calls after every lookup
 * succeeds.
 */
public final class ActivityFilePickerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final AppBarLayout idAppbar;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final MaterialTextView txtDirectory;

    private ActivityFilePickerBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container, @NonNull AppBarLayout idAppbar, @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView txtDirectory) {
        this.rootView = rootView;
        this.container = container;
        this.idAppbar = idAppbar;
        this.toolbar = toolbar;
        this.txtDirectory = txtDirectory;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFilePickerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no parent to build layout params for the layout root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFilePickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding manually keeps root as the layout's own root, which bind
        // needs; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_file_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFilePickerBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before the lookup, so a break leaves id naming the first
        // missing view and skips the return.
        missingId: {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.id_appbar;
            AppBarLayout idAppbar = ViewBindings.findChildViewById(rootView, id);
            if (idAppbar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.txt_directory;
            MaterialTextView txtDirectory = ViewBindings.findChildViewById(rootView, id);
            if (txtDirectory == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout; any other root throws
            // ClassCastException.
            return new ActivityFilePickerBinding((ConstraintLayout) rootView, container,
                    idAppbar, toolbar, txtDirectory);
        }
        // Turns the numeric ID into its resource name so the exception says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

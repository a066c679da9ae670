/*
 * Binds the multi_point_options layout, a LinearLayout root, to three FloatingActionButton fields
 * named back, discard and save. Every inflate path ends in bind. bind finds the three buttons by
 * id in that order and throws, naming the first one absent, instead of returning a partial
 * binding.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.ralnetra.raysurvey.R;

public final class MultiPointOptionsBinding implements ViewBinding {
    /**
     * Exposed through getRoot() as LinearLayout, the type that bind casts the root to.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FloatingActionButton fabBack;

    @NonNull
    public final FloatingActionButton fabDiscard;

    @NonNull
    public final FloatingActionButton fabSave;

    private MultiPointOptionsBinding(@NonNull LinearLayout rootView,
            @NonNull FloatingActionButton fabBack, @NonNull FloatingActionButton fabDiscard,
            @NonNull FloatingActionButton fabSave) {
        this.rootView = rootView;
        this.fabBack = fabBack;
        this.fabDiscard = fabDiscard;
        this.fabSave = fabSave;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MultiPointOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MultiPointOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the inflated LinearLayout, not parent, reaches bind.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.multi_point_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MultiPointOptionsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // id is set before each search so that a break carries the failing id out. The order
            // is back, discard, save, so if fab_back is missing the other two are never searched.
            id = R.id.fab_back;
            FloatingActionButton fabBack = ViewBindings.findChildViewById(rootView, id);
            if (fabBack == null) {
                break missingId;
            }

            id = R.id.fab_discard;
            FloatingActionButton fabDiscard = ViewBindings.findChildViewById(rootView, id);
            if (fabDiscard == null) {
                break missingId;
            }

            id = R.id.fab_save;
            FloatingActionButton fabSave = ViewBindings.findChildViewById(rootView, id);
            if (fabSave == null) {
                break missingId;
            }

            // The LinearLayout cast comes after the lookups, so a root of another type that has
            // all three buttons fails here with ClassCastException.
            return new MultiPointOptionsBinding((LinearLayout) rootView, fabBack, fabDiscard,
                    fabSave);
        }
        // Example: if fab_save is missing, id is left at R.id.fab_save, so the message names
        // fab_save by its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

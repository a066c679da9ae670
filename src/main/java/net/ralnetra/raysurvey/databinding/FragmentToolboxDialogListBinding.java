/*
 * Binds the fragment_toolbox_dialog_list layout, a ConstraintLayout root holding a RecyclerView, a
 * TextView and a plain View, to typed fields. Both inflate overloads end in bind. bind looks up
 * each child by id and either returns a binding with every field set or throws, naming the first
 * id it could not find.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.ralnetra.raysurvey.R;

public final class FragmentToolboxDialogListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Refers to the same ConstraintLayout as rootView; bind casts the root once for each.
     */
    @NonNull
    public final ConstraintLayout list;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final TextView tvMenu;

    @NonNull
    public final View view;

    private FragmentToolboxDialogListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout list, @NonNull RecyclerView listView,
            @NonNull TextView tvMenu, @NonNull View view) {
        this.rootView = rootView;
        this.list = list;
        this.listView = listView;
        this.tvMenu = tvMenu;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentToolboxDialogListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentToolboxDialogListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the inflated root, which bind needs.
        // Attaching afterwards needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_toolbox_dialog_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentToolboxDialogListBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // The root is cast before any lookup, so a root of another type fails with
            // ClassCastException before any missing child is reported.
            ConstraintLayout list = (ConstraintLayout) rootView;

            id = R.id.listView;
            // findChildViewById returns null when no view below the root carries the id. id is
            // assigned before each search so the failure path knows which one failed.
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.tv_menu;
            TextView tvMenu = ViewBindings.findChildViewById(rootView, id);
            if (tvMenu == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            return new FragmentToolboxDialogListBinding((ConstraintLayout) rootView, list,
                    listView, tvMenu, view);
        }
        // Example: if listView is found but tv_menu is absent, id is left at R.id.tv_menu, so the
        // message ends with the full resource name of tv_menu in package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
